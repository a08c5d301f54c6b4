/*
 * loadImage builds one Picasso request per call and branches on the view type. An ImageView goes
 * to Picasso directly, while any other view gets an anonymous Target that sets the bitmap as its
 * background. Each Target stays in pendingTargets from the call until its success or failure
 * callback removes it.
 */
package com.talrero.parafaithhlibrary.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

/**
 * Loads images from the server through Picasso, which keeps them in its memory and disk caches.
 * An ImageView gets the image itself; any other view gets it as its background.
 */
public class PicassoImageCache
{
	private Context context;
	// Picasso holds targets weakly; this keeps each one alive until its load ends.
	private HashSet<Target> pendingTargets = new HashSet<Target>();

	public PicassoImageCache(Context context)
	{
		this.context = context;
	}

	/**
	 * skipMemoryCache fetches the image again even when it is already in memory. A failed load
	 * leaves the view as it was.
	 */
	public void loadImage(final View view, String url, boolean skipMemoryCache)
	{
		RequestCreator request = Picasso.with(context).load(url);
		if (skipMemoryCache)
			request.memoryPolicy(MemoryPolicy.NO_CACHE);
		// Returns early, so no Target is created or held for an ImageView.
		if (view instanceof ImageView)
		{
			request.into((ImageView) view);
			return;
		}
		Target target = new Target()
		{
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
			{
				pendingTargets.remove(this);
				// Building the drawable with the view's resources lets it scale to the view's
				// screen density.
				view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
				pendingTargets.remove(this);
			}

			// Nothing is shown while loading; the old background stays until the bitmap arrives.
			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable)
			{
			}
		};
		pendingTargets.add(target);
		request.into(target);
	}
}
