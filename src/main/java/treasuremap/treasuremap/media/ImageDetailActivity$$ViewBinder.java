/*
 * Binds the activity's image field by finding the view with id img_detail_image in the given
 * source and casting it to the field's type. unbind clears the field again.
 */
package treasuremap.treasuremap.media;

import android.view.View;

import butterknife.ButterKnife;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.media.view.ImageViewTouch;

public class ImageDetailActivity$$ViewBinder<T extends ImageDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Butter Knife's findRequiredView throws if the view is absent, and the quoted field name
        // appears in that error.
        view = finder.findRequiredView(source, R.id.img_detail_image, "field 'img_detail_image'");
        target.img_detail_image = finder.castView(view, R.id.img_detail_image, "field 'img_detail_image'");
    }

    @Override
    public void unbind(T target) {
        target.img_detail_image = null;
    }
}
