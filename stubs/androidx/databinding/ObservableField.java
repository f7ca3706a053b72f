// Stand-in for androidx.databinding.ObservableField (databinding-runtime is not served):
// holds one value and notifies its callbacks when a different object is set.
package androidx.databinding;

public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField() {
    }

    public ObservableField(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    /** Stores the value; callbacks run only if it is not the very same object as before. */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
