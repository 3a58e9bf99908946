/*
 * Wraps a loading overlay: the constructor starts the rotate animation on iv_loadview once, and
 * show and dismiss only toggle the overlay's visibility.
 */
package com.daldaria.tiantianneihantunew.weight;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.daldaria.tiantianneihantunew.R;

public class LoadingViewUtil {
    private View view;

    public LoadingViewUtil(Context context, View view) {
        this.view = view;
        ImageView loadView = view.findViewById(R.id.iv_loadview);
        Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_rotate);
        loadView.startAnimation(loadAnimation);
    }
    public void dismiss(){
        view.setVisibility(View.GONE);
    }
    public void show(){
        view.setVisibility(View.VISIBLE);
    }

}
