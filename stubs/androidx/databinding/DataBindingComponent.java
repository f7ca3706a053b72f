// Stand-in for androidx.databinding.DataBindingComponent, which the data binding compiler
// normally generates in the app. This app has no instance binding adapters, so it is empty.
package androidx.databinding;

public interface DataBindingComponent {
}
