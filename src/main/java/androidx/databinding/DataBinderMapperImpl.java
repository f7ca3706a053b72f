// Stand-in for the merged mapper that the data binding compiler generates in the app module
// (androidx.databinding.DataBinderMapperImpl). DataBindingUtil loads it by name; it adds the
// app's own mapper, which in turn brings in its dependencies.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new com.quatetia.adtd.adtlab.DataBinderMapperImpl());
    }
}
