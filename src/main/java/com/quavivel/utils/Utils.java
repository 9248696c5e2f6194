package com.quavivel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.LatLng;
import com.quavivel.R;
import com.quavivel.intefaces.LocationFromAddressListener;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens and adapters.
 */
public class Utils {

    /**
     * Groups thousands with commas, e.g. 125000 gives "125,000".
     */
    public static String convertIntToString(int value) {
        return String.format(Locale.US, "%,d", value);
    }

    /**
     * Toggles the favourite: a home with no SavedHome row is saved and the heart is filled,
     * otherwise the row is deleted and the heart is emptied.
     */
    public static void saveHome(final ImageView favIcon, final Home home) {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", home.getId()).findFirst();
                if (savedHome == null) {
                    realm.insertOrUpdate(SavedHome.saveHome(home));
                    favIcon.setImageResource(R.drawable.icon_fav_selected);
                } else {
                    savedHome.deleteFromRealm();
                    favIcon.setImageResource(R.drawable.icon_fav);
                }
            }
        });
    }

    /**
     * Uses the system display metrics, since no Context is passed.
     */
    public static int convertDpToPixel(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int convertSpToPixels(float sp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void closeKeyboard(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    /**
     * The marker drawable tinted with the colour, with the text drawn in white at its centre. The
     * bitmap is widened when the text does not fit the drawable.
     */
    public static Bitmap drawTextToBitmap(Context context, @DrawableRes int drawableId, String text, @ColorRes int color) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, color));

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(convertSpToPixels(12f, context));
        paint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        int padding = convertDpToPixel(8);
        int width = Math.max(drawable.getIntrinsicWidth(), textBounds.width() + 2 * padding);
        int height = Math.max(drawable.getIntrinsicHeight(), textBounds.height() + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        canvas.drawText(text, width / 2f, height / 2f - textBounds.exactCenterY(), paint);
        return bitmap;
    }

    /**
     * An alert with the message and an OK button. onClose, when given, runs once the alert is
     * gone, whether by OK or by dismissing it.
     */
    public static void buildMessageSentAlert(Activity activity, String message, final Runnable onClose) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onClose != null) {
                            onClose.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Geocodes the address on a background thread. The listener is called on the main thread, and
     * only when the address was found.
     */
    public static void getLocationFromAddress(Context context, final String address, final LocationFromAddressListener listener) {
        final Geocoder geocoder = new Geocoder(context.getApplicationContext());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(address, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        return;
                    }
                    final LatLng latLng = new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLocationReady(latLng);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
