/*
 * Declares the home screen's view and presenter: the view shows entries in a grid or list and
 * launches activities, while the presenter supplies entries and turns a clicked position into a
 * launch.
 */
package com.brarero.fhp2.module.main;

import com.dalrevex.sdk.BasePersenter;
import com.dalrevex.sdk.BaseView;

import java.util.List;
import java.util.Map;

public interface MainContract {
    interface View extends BaseView<MainContract.Persenter> {
        void startActivity(Class c);
        void setAdapter(List<Map<String, Object>> list);
        void setListAdapter(List<TitleDTO> list);
        void setAdapter(String[] titles,int[] imgs,Class[] classes);
    }

    interface Persenter extends BasePersenter{
        void setData();
        void onClick(int position);
    }
}
