/*
 * Serves as the data-binding mapper for this package, turning layout ids, tags and
 * binding-resource ids into binding objects or names. In this table both getDataBinder methods end
 * by returning null, and getLayoutId returns 0 for any tag. Dependent mappers come from
 * collectDependencies.
 */
package cn.sydano.bsbase;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Layouts that need a tagged root view. It is empty, so get() returns the default 0 and neither
   * tag check can throw.
   */
  private static final SparseIntArray needsTag = new SparseIntArray(0);
          
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    if(needsTag.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array returns before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    if(needsTag.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map is empty, so any non-null tag also ends at 0.
    Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered, as "_all". SparseArray.get returns null for every other id.
    return BrIdHolder.brIds.get(id);
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
    /**
     * Nested holder classes delay building each table until its first access, through the JVM's
     * class initialisation.
     */
    private static class LayoutIdHolder {
        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
    }
    private static class BrIdHolder {
        static final SparseArray<String> brIds = new SparseArray<String>(2);
        static {
            brIds.put(0, "_all");
        }
    }
}
