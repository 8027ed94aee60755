/*
 * Forwards to AnimationUtils.loadAnimation, loading an animation resource such as those in
 * AppResources.Anims against the given context.
 */
package cn.sydano.bsbase.http;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationLoader {

    public static Animation loadAnimation(Context context, int animRes) {
        return AnimationUtils.loadAnimation(context, animRes);
    }
}
