/*
 * Lazily builds one shared Picasso instance whose OkHttp client retries unsuccessful responses,
 * keeps a disk cache under the app cache directory, skips Picasso's memory cache and downloads on
 * four threads. getTransformation supplies a per-URL transformation that scales each bitmap so its
 * longer side is 500 pixels.
 */
package com.quavivel.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Cache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PicassoHelper {
	private static Picasso sPicasso;
	private static final boolean isDebug = false;
	private static int defaultHeight = 500;

	public static Picasso Pwith(Context c){
		// The instance is built on the first call only; contexts passed later are ignored.
		if(sPicasso == null) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.addInterceptor(new Interceptor() {
								   @Override
								   public Response intercept(Chain chain) throws IOException {
									   Request request = chain.request();
									   Response response = chain.proceed(request);
									   int tryCount = 0;
									   // Allows up to MAX_RETRY_TIME retries, so at most 11
									   // requests; each failed response is closed before the next
									   // attempt to release its body.
									   while (!response.isSuccessful() && tryCount < MAX_RETRY_TIME) {
										   tryCount++;
										   response.close();
										   response = chain.proceed(request);
									   }
									   return response;
								   }
							   });
			sPicasso = new Picasso.Builder(c)
					.executor(Executors.newFixedThreadPool(MAX_DOWNLOADING_THREAD))
					.downloader(new OkHttp3Downloader(builder.cache(new okhttp3.Cache(new File(c.getCacheDir(), "picasso-cache"), Integer.MAX_VALUE)).build()))
					.memoryCache(Cache.NONE)
					.build();
		}
		return sPicasso;
	}

	public static Transformation getTransformation(final String url){
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				// Keeps the aspect ratio: a 1000x2000 source gives ratio 0.5, so w = 250 and h =
				// 500; a 2000x1000 source gives w = 500 and h = 250; a square stays 500x500.
				float ratio = ((float)source.getWidth())/((float)source.getHeight());
				int w= defaultHeight, h = defaultHeight;
				if(ratio < 1){
					w = (int)(defaultHeight*ratio);
				} else {
					h = (int)(defaultHeight/ratio);
				}

				Bitmap resultM =  Bitmap.createScaledBitmap(source, w, h, true);
				// createScaledBitmap may return the source itself when no scaling is needed
				if(resultM != source) {
					source.recycle();
				}
				return resultM;
			}

			@Override
			public String key() {
				// Picasso uses this key in its cache key, so the transformed result is tied to the
				// URL.
				return url;
			}
		};
	}

	private static final int MAX_RETRY_TIME = 10;
	private static final int MAX_DOWNLOADING_THREAD = 4;
}
