/*
 * Contract for putting an image into a given ImageView.
 */
package app.live;

import android.widget.ImageView;

public interface ImageLoader {

	void display(ImageView imageView);

}
