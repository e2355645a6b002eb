/*
 * Base fragment whose view comes from the subclass's createContentView, with the host activity
 * cached as both activity and context in onCreate.
 */
package com.ixvolix.mediadownloader.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Both stay null until onCreate has run, so subclasses cannot rely on them earlier.
     */
    public Context context;
    protected Activity activity;

    protected abstract View createContentView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUp();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflater and container are ignored; the subclass builds the view itself.
        return createContentView();
    }

    private void setUp() {

    }

}
