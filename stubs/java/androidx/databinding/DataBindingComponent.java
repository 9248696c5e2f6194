package androidx.databinding;

/**
 * Stand-in for the data-binding runtime's DataBindingComponent, passed through the generated
 * bindings. No binding adapters are generated here, so it declares nothing.
 */
public interface DataBindingComponent {
}
