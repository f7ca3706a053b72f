// Stand-in for androidx.databinding.DataBinderMapper (databinding-runtime is not served):
// the base of the generated mappers that turn a layout id and its root view into a binding.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {
    /** Returns the binding for a single-root layout, or null if this mapper does not know it. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    /** Returns the binding for a layout with several roots, or null. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    /** Layout resource id for a root tag such as "layout/name_0", or 0. */
    public abstract int getLayoutId(String tag);

    /** Variable name for a BR id, or null. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of libraries this module depends on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
