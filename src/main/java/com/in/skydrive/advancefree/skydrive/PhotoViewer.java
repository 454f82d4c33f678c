/*
 * Shows a list of photos in a swipeable ViewPager with a Gallery strip below it, and lets the user
 * view the current photo full screen or save one or all photos to external storage from the
 * options menu. The list is the static SkyDriveActivity.photoList, and both adapters index into it
 * by position; tapping a gallery item moves the pager. PinStorage settings are read on each use
 * and pick the loader (0 for FastImageLoader, anything else for Picasso), the image quality and
 * the thumbnail size. getPhotoUrl, getPhotoFileName and saveBitmap all read the same quality
 * setting, so a saved file's name matches the image it came from. The session helper is started in
 * onCreate and released when the user leaves through back or the home button.
 */
package com.in.skydrive.advancefree.skydrive;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.android.gms.analytics.h;
import com.in.skydrive.advancefree.LiveSdkSampleApplication;
import com.in.skydrive.advancefree.R;
import com.in.skydrive.advancefree.widget.ZoomableImageView;
import com.in.skydrive.advancefree.imageloader.FastImageLoader;
import com.in.skydrive.advancefree.imageloader.ImageLoadListener;
import com.in.skydrive.advancefree.skydrive.model.PhotoItem;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PinStorage;
import com.in.skydrive.advancefree.util.PrefKeys;
import com.in.skydrive.advancefree.util.StorageConfig;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoViewer extends AppCompatActivity implements
		AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, ImageLoadListener {

	private ViewPager viewPager;
	/**
	 * Holds the same list reference as SkyDriveActivity.photoList; positions in the pager and the
	 * gallery are indices into it.
	 */
	ArrayList<PhotoItem> photos;
	FastImageLoader imageLoader;
	PinStorage viewSettings;
	/**
	 * One dialog reused by every download and full-screen load; each use overwrites its message
	 * and dismisses it on completion.
	 */
	ProgressDialog progressDialog;
	ImageView placeholderImage;
	Toolbar toolbar;
	/**
	 * Built with SkyDriveActivity.sessionKey; init() runs in onCreate and release() on back and on
	 * the home item.
	 */
	private PrefKeys sessionHelper;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items get no ids, so onOptionsItemSelected tells them apart by comparing titles with
		// these same string resources; the three strings must stay distinct.
		MenuItem mi_fs = menu.add(getResources().getString(R.string.full_screen))
				.setIcon(R.drawable.action_full_screen);
		MenuItemCompat.setShowAsAction(mi_fs, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem mi_dt = menu.add(getResources().getString(R.string.download_this))
				.setIcon(R.drawable.action_download_this);
		MenuItemCompat.setShowAsAction(mi_dt,
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		MenuItem mi_da = menu.add(getResources().getString(R.string.download_all))
				.setIcon(R.drawable.action_download_all);
		MenuItemCompat.setShowAsAction(mi_da,
				MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home case has no break; after release and finish, control goes on to the title
		// checks and the call to super.
		switch (item.getItemId()) {
		case android.R.id.home:
			sessionHelper.release();
			finish();
		}

		if (item.getTitle().equals(getResources().getString(R.string.download_this))) {
			// The photo is kept, as the user may swipe on before it has loaded.
			final PhotoItem photo = photos.get(viewPager.getCurrentItem());
			Picasso.with(PhotoViewer.this)
					.load(getPhotoUrl(photo))
					.into(new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap,
								Picasso.LoadedFrom from) {
							// The name carries the quality setting: a photo titled beach with
							// quality 1 becomes beach_1, which saveBitmap stores as
							// beach_1-original.jpg.
							boolean saved = saveBitmap(bitmap,
									getPhotoFileName(photo));
							progressDialog.dismiss();
							showMessage(saved ? getResources().getString(
									R.string.success_downloaded_at)
									+ "\n/" + StorageConfig.FOLDER_NAME + "/" : getResources().getString(R.string.failed));
						}

						@Override
						public void onBitmapFailed(Drawable e) {
							showMessage(getResources().getString(R.string.failed)
									+ " " + e);
							progressDialog.dismiss();
						}

						@Override
						public void onPrepareLoad(Drawable arg0) {
							// The title shown is read from the pager's current page at the moment
							// the load starts.
							progressDialog.setMessage(getResources().getString(
									R.string.downloading)
									+ photos.get(viewPager.getCurrentItem())
											.getTitle()
									+ "\n"
									+ getResources().getString(
											R.string.please_wait));
							progressDialog.setCancelable(false);
							progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
									getResources().getString(R.string.cancel),
									new DialogInterface.OnClickListener(){
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							progressDialog.show();
						}
					});
		} else if (item.getTitle().equals(getResources().getString(R.string.download_all))) {
			// Starts one Picasso request per photo, each with its own callback; every success
			// dismisses the shared dialog and shows a toast prefixed with photos.size(), for
			// example 12 followed by the success text.
			for(final PhotoItem photo:photos) {
				Picasso.with(PhotoViewer.this)
						.load(getPhotoUrl(photo))
						.into(new Target() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
								Picasso.LoadedFrom from) {
								boolean saved = saveBitmap(bitmap,
										getPhotoFileName(photo));
								progressDialog.dismiss();
								showMessage(saved ? photos.size() + getResources().getString(
										R.string.success_downloaded_at)
										+ "\n /" + StorageConfig.FOLDER_NAME + "/" : getResources().getString(R.string.failed));
							}

							@Override
							public void onBitmapFailed(Drawable e) {
								showMessage(getResources().getString(R.string.failed)
										+ " " + e);
								progressDialog.dismiss();
							}

							@Override
							public void onPrepareLoad(Drawable arg0) {
								progressDialog.setMessage(getResources().getString(
										R.string.downloading)
										+ "\n"
										+ getResources().getString(
										R.string.please_wait));
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						});
			}
		} else if (item.getTitle().equals(getResources().getString(R.string.full_screen))) {
			// With loader type 0 the bitmap comes from imageLoader.loadBitmap, keyed by id plus
			// suffix, the same key the pager pages use; an IndexOutOfBoundsException is shown
			// through AppConstants.showError.
			if (viewSettings.getLoaderType() == 0) {
				// Fast image loader
				try {
					showFullScreen(imageLoader.loadBitmap(
							photos.get(viewPager.getCurrentItem()).getId()
									+ photos.get(viewPager.getCurrentItem())
											.getSuffix(),
							getPhotoUrl(photos.get(viewPager.getCurrentItem()))));
				} catch (IndexOutOfBoundsException ioobe) {
					AppConstants.showError(ioobe.toString(),
							this);
				}
			} else {
				// Request-based loader
				progressDialog.setMessage(getResources().getString(
						R.string.downloading)
						+ photos.get(viewPager.getCurrentItem()).getTitle() + "\n"
						+ getResources().getString(R.string.please_wait));
				progressDialog.setCancelable(false);
				progressDialog.show();
				// With the Picasso loader the dialog is shown before the request starts and its
				// message is reset in onPrepareLoad; either callback dismisses it.
				Picasso.with(PhotoViewer.this)
						.load(getPhotoUrl(photos.get(viewPager.getCurrentItem())))
						.into(new Target() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									Picasso.LoadedFrom from) {
								showFullScreen(bitmap);
								progressDialog.dismiss();
							}

							@Override
							public void onBitmapFailed(Drawable e) {
								showMessage(getResources().getString(R.string.failed)
										+ " " + e);
								progressDialog.dismiss();
							}

							@Override
							public void onPrepareLoad(Drawable arg0) {
								progressDialog.setMessage(getResources().getString(
										R.string.downloading)
										+ "\n"
										+ getResources().getString(
												R.string.please_wait));
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						});
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_viewer);
		// Created before the adapters are set, since both adapters read loader type, quality and
		// thumbnail mode from it.
		viewSettings = new PinStorage(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		imageLoader = new FastImageLoader(this, this);
		sessionHelper = new PrefKeys(this, SkyDriveActivity.sessionKey);
		sessionHelper.init();
		getSupportActionBar()
				.setBackgroundDrawable(
						getResources()
								.getDrawable(
										R.drawable.actionbar_top));
		getSupportActionBar().setSplitBackgroundDrawable(
				getResources().getDrawable(
						R.drawable.actionbar_bottom));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Created once here and reused; the title feature is removed before it is first shown.
		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		photos = SkyDriveActivity.photoList;
		viewPager = (ViewPager) findViewById(R.id.photo_viewer_pager);
		viewPager.setAdapter(new PhotoPagerAdapter());
		// Pager and gallery both start at the index of SkyDriveActivity.selectedPhoto, found with
		// indexOf; if it is absent, indexOf gives -1, which ViewPager clamps to the first page.
		viewPager.setCurrentItem(photos.indexOf(SkyDriveActivity.selectedPhoto));
		Gallery g = (Gallery) findViewById(R.id.gallery);
		g.setAdapter(new GalleryAdapter(this));
		g.setOnItemClickListener(this);
		g.setSelection(photos.indexOf(SkyDriveActivity.selectedPhoto));
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		getSupportActionBar().setSubtitle(SkyDriveActivity.subtitles.get(SkyDriveActivity.subtitleKey));
		placeholderImage = new ImageView(this);
		placeholderImage.setMinimumHeight(100);
		placeholderImage.setMinimumWidth(100);
		placeholderImage.setLayoutParams(new ViewGroup.LayoutParams (
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// Obtain the app tracker.
		LiveSdkSampleApplication application = (LiveSdkSampleApplication) getApplication();
		com.google.android.gms.analytics.l mTracker = application.getTracker(
				LiveSdkSampleApplication.TrackerId.APP_TRACKER);
		mTracker.b("Old " + getClass().getSimpleName());
		mTracker.a(new h.a().a());
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(this);
		i.setBackgroundColor(Color.BLACK);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams (
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return i;
	}

	/**
	 * Thumbnail strip; getItem and getItemId both return the position itself, since callers only
	 * need the index into photos.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public GalleryAdapter(PhotoViewer photoViewer) {
			inflater = getLayoutInflater();
		}

		public int getCount() {
			return photos.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused as is and must be the ImageView inflated from
			// item_gallery_image.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = (ImageView) inflater.inflate(
						R.layout.item_gallery_image, parent, false);
			}

			PhotoItem photo = photos.get(position);
			String source;
			// The images array must have at least four entries, because indices 0 to 3 are all
			// read; thumbnail mode 0 picks index 2, any other mode picks index 1.
			PhotoItem.PhotoItemImage[] image = photo.getImages();
			String smallSource = image[2].getUrl();
			String thumbnailSource = image[1].getUrl();
			image[0].getUrl();
			image[3].getUrl();
			if (viewSettings.getThumbnailMode() == 0) {
				source = smallSource;
			} else {
				source = thumbnailSource;
			}
			if (viewSettings.getLoaderType() == 0) {
				// The gallery keys the fast loader's cache by photo id alone, while the pager and
				// full-screen view use id plus suffix, so thumbnails and large images do not share
				// an entry.
				imageLoader.load(photo.getId(), source, R.drawable.icon_loading,
						imageView);
			} else {
				Picasso.with(PhotoViewer.this).load(source)
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_refresh_required)
						.into(imageView);
			}
			return imageView;
		}
	}

	/**
	 * One page per photo, inflated fresh in instantiateItem and removed in destroyItem; saveState
	 * returns null, so no page state survives a restore.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		private LayoutInflater inflater = PhotoViewer.this.getLayoutInflater();

		PhotoPagerAdapter() {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view,
					false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			// The spinner is always hidden; while loading, the icon_loading placeholder is shown
			// instead.
			spinner.setVisibility(View.GONE);
			if (viewSettings.getLoaderType() == 0) {
				imageLoader.load(photos.get(position).getId()
						+ photos.get(position).getSuffix(), getPhotoUrl(photos.get(position)),
						R.drawable.icon_loading, imageView);
			} else {
				Picasso.with(PhotoViewer.this)
						.load(getPhotoUrl(photos.get(position)))
						.placeholder(R.drawable.icon_loading)
						.error(R.drawable.icon_refresh_required)
						.into(imageView);
			}
			// The inflated layout is both the child added to the container and the key returned,
			// which is why isViewFromObject compares the view with the object directly.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Syncing runs one way only: a gallery tap moves the pager, but paging does not move the
		// gallery selection.
		viewPager.setCurrentItem(pos);
	}

	public String getPhotoFileName(PhotoItem photo) {
		return photo.getTitle() + "_" + viewSettings.getImageQuality();
	}

	/**
	 * Quality 0 takes image index 0; any other value takes index 3.
	 */
	public String getPhotoUrl(PhotoItem photo) {
		PhotoItem.PhotoItemImage[] image = photo.getImages();
		return (viewSettings.getImageQuality() == 0) ? image[0].getUrl() : image[3].getUrl();
	}

	public boolean saveBitmap(Bitmap bm, String imageName) {
		try {
			// The folder is not created here; if it does not exist, opening the stream throws, and
			// the catch below returns false.
			String mBaseFolderPath = Environment.getExternalStorageDirectory()
					+ "/" + StorageConfig.FOLDER_NAME + "/";
			String mFilePath;
			// Quality 0 adds -normal.jpg and any other value adds -original.jpg, so beach_0
			// becomes beach_0-normal.jpg.
			if (viewSettings.getImageQuality() == 0) {
				mFilePath = mBaseFolderPath + imageName + "-normal.jpg";
			} else {
				mFilePath = mBaseFolderPath + imageName + "-original.jpg";
			}
			// The title comes from the photo and may contain separators or "..". The resolved
			// target must lie inside the base folder, otherwise an IOException is thrown and logged,
			// and false returned. Appending the separator keeps a sibling folder whose name merely
			// starts with FOLDER_NAME from passing the prefix test.
			String baseCanonical = new File(mBaseFolderPath).getCanonicalPath();
			File target = new File(mFilePath).getCanonicalFile();
			if (!target.getPath().startsWith(baseCanonical + File.separator)) {
				throw new IOException("Invalid file name: " + imageName);
			}
			// The bitmap is written as JPEG at quality 100. Any failure, including the path check,
			// is logged and returns false.
			try (FileOutputStream stream = new FileOutputStream(target)) {
				// The result of compress is returned, so true means the encoder reported success,
				// not only that the file was opened.
				boolean written = bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
				return written;
			}
		} catch (Exception e) {
			Log.e("Could not save", e.toString());
			return false;
		}
	}

	public void showFullScreen(Bitmap b) {
		// Each call builds a new full-screen dialog holding a ZoomableImageView with the given
		// bitmap.
		Dialog d = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ZoomableImageView giv = new ZoomableImageView(this);
		giv.setImageBitmap(b);
		d.setContentView(giv);
		d.show();
	}

	public void showMessage(String msg) {
		Toast.makeText(PhotoViewer.this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
		// Releases the session before the default back handling finishes the activity, mirroring
		// the home button path.
		sessionHelper.release();
		super.onBackPressed();
	}

	@Override
	public void onImageLoadFailed(String error) {
		showMessage(getResources().getString(R.string.picture_download_failed_msg));
		Log.i("onFastImageLoadingFailed", error);
	}
}
