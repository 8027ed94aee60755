package android.databinding;

/*
 * Stand-in for the data-binding 3.x runtime interface DataBindingComponent (not served). The app
 * declares no binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
