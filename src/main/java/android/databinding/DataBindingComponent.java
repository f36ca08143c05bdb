package android.databinding;

/**
 * The component the data-binding runtime hands to every binding class. The app's binding adapters
 * are all static, so it asks for no instances and has no members.
 */
public interface DataBindingComponent {
}
