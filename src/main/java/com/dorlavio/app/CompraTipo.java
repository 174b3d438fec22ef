/*
 * Fragment that only inflates the cobros_elegir layout without attaching it to the container,
 * which the fragment manager does itself; onViewCreated is empty, so no views on this screen are
 * wired here.
 */
package com.dorlavio.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CompraTipo extends Fragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.cobros_elegir, container, false);
    }
    
    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState) {
    }
}
