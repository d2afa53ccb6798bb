// Stand-in for the androidx.databinding runtime (not served): no binding adapter here needs an instance, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
