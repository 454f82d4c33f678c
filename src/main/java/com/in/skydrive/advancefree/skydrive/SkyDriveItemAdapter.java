/*
 * Fills the cells of a grid or list of drive entries from an in-memory Item list, reusing inflated
 * cells through a ViewHolder kept as the view tag. getView first resets per-cell styling from the
 * current settings. It then hands an ItemListener to the item's accept(), and the callback for
 * that kind (video, file, folder, photo, album or audio) sets the name, count, icon and the
 * holder's size. After that pass, list mode writes the detail lines and both modes paint
 * selection. Layout choice, selection and local-copy lookup read static fields of
 * SkyDriveActivity, so those must be set before the adapter's views are requested.
 */
package com.in.skydrive.advancefree.skydrive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.in.skydrive.advancefree.R;
import com.in.skydrive.advancefree.SignInActivity;
import com.in.skydrive.advancefree.actionsend.ReceiveActionSendActivity;
import com.in.skydrive.advancefree.imageloader.FastImageLoader;
import com.in.skydrive.advancefree.imageloader.ImageLoadListener;
import com.in.skydrive.advancefree.skydrive.model.Album;
import com.in.skydrive.advancefree.skydrive.model.Audio;
import com.in.skydrive.advancefree.skydrive.model.File;
import com.in.skydrive.advancefree.skydrive.model.Folder;
import com.in.skydrive.advancefree.skydrive.model.Item;
import com.in.skydrive.advancefree.skydrive.model.PhotoItem;
import com.in.skydrive.advancefree.skydrive.model.Video;
import com.in.skydrive.advancefree.skydrive.audiocontrol.AudioPlaybackService;
import com.in.skydrive.advancefree.util.AppConstants;
import com.in.skydrive.advancefree.util.PinStorage;
import com.in.skydrive.advancefree.util.StorageConfig;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds Item objects to grid or list cells. Reads shared state from SkyDriveActivity: isGridView,
 * selectedPositions and localFolderPaths. Thumbnails come from FastImageLoader or from Picasso,
 * depending on settings.
 */
public class SkyDriveItemAdapter extends BaseAdapter {
	/**
	 * Backing list, handed out as-is by getItems(); edits made there appear only once the adapter
	 * is notified, as with any BaseAdapter.
	 */
	private ArrayList<Item> items;
    Activity context;
    ArrayList<Folder> folders;
    ArrayList<Album> albums ;
    ArrayList<PhotoItem> photos ;
    ArrayList<Bitmap> thumbnails;
    /**
     * Used only for photo thumbnails when the loader-type setting is 0; it is built with the
     * ImageLoadListener given to the constructor.
     */
    FastImageLoader imageLoader;
    /**
     * Read on every getView call for scale type, grid size, thumbnail quality and loader type, so
     * a changed setting shows on the next bind without rebuilding the adapter.
     */
    PinStorage settings;
    /**
     * Instance used for the isVideo, isScript, isArchive and isPdf checks in onFile; the other
     * AppConstants helpers are called statically.
     */
    AppConstants fileUtils;
	private final LayoutInflater inflater;

	/**
	 * The Activity serves as the Context for inflation, typefaces, Picasso and starting or binding
	 * the audio service. The list starts empty, so getCount() is 0 until items are added through
	 * getItems().
	 */
	public SkyDriveItemAdapter(@NonNull Activity context, ImageLoadListener imageLoadListener) {
        this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<>();
        settings = new PinStorage(context);
        fileUtils = new AppConstants();
        imageLoader = new FastImageLoader(context, imageLoadListener);
	}

	/**
	 * Returns the field itself, so callers that fill or clear it change what the adapter shows.
	 */
	public ArrayList<Item> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return itemAt(position);
	}

	/**
	 * An index outside the list falls back to the last item, e.g. position 7 with 5 items returns
	 * index 4, and so does a negative index. With an empty list the fallback get throws as well.
	 */
	public Item itemAt(int position) {
        Item item;
        try {
            item = items.get(position);
        }catch (IndexOutOfBoundsException exception){
            item = items.get(getCount()-1);
        }
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered
		// or shortened.
		return position;
	}

	/**
	 * Looks up the local folder mapped to the parent id and checks that folder for a file of the
	 * same name. For example, parent p1 mapped to directory D with name a.jpg tests D + "/a.jpg".
	 * A parent with no mapping gives false without touching storage.
	 */
	public boolean hasLocalCopy(String parentId, String name) {
        if(SkyDriveActivity.localFolderPaths.containsKey(parentId)) {
            String localDirPath = SkyDriveActivity.localFolderPaths.get(parentId);
            return StorageConfig.fileExists(localDirPath + "/" + name);
        }else{
            return false;
        }
	}

    /**
     * size is the bound item's size, or 0 for folders and albums. The detail line reads it
     * after accept() has run.
     */
    public class ViewHolder {
        long size = 0L;
        TextView nameView;
        TextView countView;
        TextView extensionView;
        ImageView iconView;
        ImageView downloadedIcon;
        TextView detailView;
        TextView detailView2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched once so the visitor and the detail line below work on the same item.
        final Item skyDriveObj = itemAt(position);
        View mView = convertView;
        final ViewHolder holder;

        // New cells are inflated with the layout for the current mode and given a holder. A
        // recycled cell keeps the layout and holder it was first inflated with, even if isGridView
        // has changed since.
        if (mView == null) {
            if(SkyDriveActivity.isGridView)
                mView = inflater.inflate(R.layout.skydrive_list_item, parent, false);
            else
                mView = inflater.inflate(R.layout.skydrive_lv_list_item, parent, false);

            holder = new ViewHolder();

            holder.countView = (TextView) mView.findViewById(R.id.grid_view_tv_count);
            holder.countView.setTypeface(AppConstants.getTitleTypeface(context));
            holder.nameView = (TextView) mView.findViewById(R.id.grid_view_tv_name);
            // detailView and detailView2 are looked up only in list mode; in grid mode they stay
            // null, which the detail step below checks for.
            if (!SkyDriveActivity.isGridView) {
                holder.detailView = (TextView) mView.findViewById(R.id.lv_tv_detail);
                holder.detailView2 = (TextView) mView.findViewById(R.id.lv_tv_detail_2);
            }else
                holder.nameView.setTypeface(AppConstants.getTitleTypeface(context));
            holder.extensionView = (TextView) mView.findViewById(R.id.grid_view_tv_extention);
            holder.extensionView.setTypeface(AppConstants.getLabelTypeface(context));
            holder.iconView = (ImageView) mView.findViewById(R.id.skyDriveItemIcon);
            holder.downloadedIcon = (ImageView) mView.findViewById(R.id.iv_isDownloaded);

            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }

        // A recycled cell carries the previous item's visibility, so the name and count are shown
        // again and the downloaded badge is hidden before the visitor decides.
        holder.nameView.setVisibility(View.VISIBLE);
        holder.countView.setVisibility(View.VISIBLE);
        holder.downloadedIcon.setVisibility(View.GONE);
        // Scale-type setting: 0 crops, 1 fits inside, 2 stretches. Any other value leaves whatever
        // scale type the cell already had.
        int scaleType = settings.getThumbnailScaleType();
        if(scaleType == 0){
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }else if(scaleType == 1){
            holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }else if(scaleType == 2){
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Grid cells get white, shadowed names; the folder and album callbacks override the
        // colour, shadow and padding for their own cells. Grid size 0 gives the compact 90dp-high
        // cell and any other value the 133dp cell, with text sizes and label padding scaled to
        // match.
        if(SkyDriveActivity.isGridView) {
            holder.nameView.setShadowLayer(1.5f, -1, 1, Color.parseColor("#646161"));
            holder.nameView.setTextColor(Color.WHITE);
            holder.nameView.setPadding(0, 6, 0, 0);
            if(settings.getGridSize()==0) {
                holder.extensionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                holder.extensionView.setPadding(0, (int) AppConstants.dpToPx(9, context), (int) AppConstants.dpToPx(33, context), 0);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                mView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppConstants.dpToPx(90, context)));
            }else{
                holder.extensionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                holder.extensionView.setPadding(0, (int) AppConstants.dpToPx(17, context), (int) AppConstants.dpToPx(49, context), 0);
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                holder.countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                mView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) AppConstants.dpToPx(133, context)));
            }
        }

        // Hidden for every item here and shown again only by onFile's unknown-extension case.
        holder.extensionView.setVisibility(View.GONE);
        final ViewHolder viewHolder = holder;
        // accept() picks which of the callbacks below runs for this item; each one sets
        // holder.size, which the list detail line reads afterwards.
        skyDriveObj.accept(new Item.ItemListener() {
            @Override
            public void onVideo(final Video video) {
                // The badge appears only when a file with this name exists in the local folder
                // mapped to the parent id.
                if (hasLocalCopy(video.getParentId(), video.getName())) {
                    viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.nameView.setText(video.getName());
                viewHolder.countView.setText("");
                // Videos always load their picture through Picasso, whatever the loader-type
                // setting is.
                Picasso.with(context)
                        .load(video.getPicture())
                        .placeholder(R.drawable.icon_loading)
                        .error(R.drawable.icon_refresh_required)
                        .into(viewHolder.iconView);
                viewHolder.size = video.getSize();
            }

            @Override
            public void onFile(final File file) {
                if (hasLocalCopy(file.getParentId(), file.getName())) {
                    viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
                }
                // The checks run in order and the first match wins: apk by suffix, the Office and
                // Flash sets by exact lowercase match, then the fileUtils categories. For example,
                // DOCX lowercases to docx and gets the Word icon, while xyz matches nothing and
                // shows the generic icon labelled .XYZ.
                final String extension = AppConstants.getExtension(file.getName());
                if (extension.toLowerCase().endsWith("apk"))
                    viewHolder.iconView.setImageResource(R.drawable.icon_apk);
                else if (extension.toLowerCase().equals("doc") || extension.toLowerCase().equals("docx"))
                    viewHolder.iconView.setImageResource(R.drawable.icon_msword);
                else if (extension.toLowerCase().equals("xls") || extension.toLowerCase().equals("xlsx"))
                    viewHolder.iconView.setImageResource(R.drawable.icon_msexcel);
                else if (extension.toLowerCase().equals("ppt") || extension.toLowerCase().equals("pptx"))
                    viewHolder.iconView.setImageResource(R.drawable.icon_msppt);
                else if (extension.toLowerCase().equals("fla") || extension.toLowerCase().equals("flv") ||
                        extension.toLowerCase().equals("swf") || extension.toLowerCase().equals("swt") || extension.toLowerCase().equals("swc"))
                    viewHolder.iconView.setImageResource(R.drawable.icon_flash);
                else if (fileUtils.isVideo(extension))
                    viewHolder.iconView.setImageResource(R.drawable.icon_video);
                else if (fileUtils.isScript(extension))
                    viewHolder.iconView.setImageResource(R.drawable.icon_scripting);
                else if (fileUtils.isArchive(extension))
                    viewHolder.iconView.setImageResource(R.drawable.icon_zip);
                else if (fileUtils.isPdf(extension))
                    viewHolder.iconView.setImageResource(R.drawable.icon_pdf);
                else {
                    viewHolder.iconView.setImageResource(R.drawable.icon_unknown);
                    viewHolder.extensionView.setVisibility(View.VISIBLE);
                    viewHolder.extensionView.setText("." + extension.toUpperCase());
                }
                viewHolder.nameView.setText(file.getName());
                // For files the count view shows the description, or is blank when there is none.
                viewHolder.countView.setText((file.getDescription() != null) ? (file.getDescription()) : "");
                viewHolder.size = file.getSize();
            }

            @Override
            public void onFolder(final Folder folder) {
                // Folders set a black name with a white glow and no padding, sized to the
                // grid-size setting in both modes. They show the child count, and their size of 0
                // makes the list detail show a zero size.
                viewHolder.nameView.setTextColor(Color.BLACK);
                if(settings.getGridSize()==0)
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                else
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                viewHolder.nameView.setShadowLayer(3, 0, 0, Color.WHITE);
                viewHolder.nameView.setPadding(0, 0, 0, 0);
                viewHolder.iconView.setImageResource(R.drawable.icon_folder);
                viewHolder.nameView.setText(folder.getName());
                viewHolder.countView.setText(String.valueOf(folder.getCount()));
                viewHolder.size = 0L;
            }

            @Override
            public void onPhoto(final PhotoItem photoItem) {
                if (hasLocalCopy(photoItem.getParentId(), photoItem.getName())) {
                    viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
                }
                // In grid mode a photo shows only its thumbnail; in list mode the name stays and
                // only the count is hidden.
                if (SkyDriveActivity.isGridView)
                    viewHolder.nameView.setVisibility(View.GONE);
                else
                    viewHolder.nameView.setText(photoItem.getName());
                viewHolder.countView.setVisibility(View.GONE);
                String imgSmallUrl = "";
                String imgMediumUrl = "";
                // Index 2 is taken as the small image and index 0 as the medium one. An array with
                // fewer than three entries takes the medium one for both.
                PhotoItem.PhotoItemImage photoItemImage[] = photoItem.getImages();
                if (photoItemImage != null && photoItemImage.length > 0) {
                    try {
                        imgSmallUrl = photoItemImage[2].getSource();
                        imgMediumUrl = photoItemImage[0].getSource();
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        imgSmallUrl = imgMediumUrl = photoItemImage[0].getSource();
                    }
                }

                // Quality 0 picks the small URL and any other value the medium one. The
                // FastImageLoader key joins the photo id and the quality, e.g. id x at quality 1
                // gives x_1, so the two sizes get distinct keys.
                final int thumbQ = settings.getThumbnailQuality();
                String photoImgUrl = (thumbQ == 0) ? imgSmallUrl : imgMediumUrl;
                if (photoImgUrl != null) {
                    // Loader type 0 uses FastImageLoader; any other value uses Picasso with the
                    // same placeholder plus an error icon.
                    if (settings.getImageLoaderType() == 0) {
                        imageLoader.displayImage(photoItem.getId() + "_" + thumbQ, photoImgUrl, R.drawable.icon_loading, viewHolder.iconView);
                    } else {
                        Picasso.with(context)
                                .load(photoImgUrl)
                                .placeholder(R.drawable.icon_loading)
                                .error(R.drawable.icon_refresh_required)
                                .into(viewHolder.iconView);
                    }
                }
                viewHolder.size = photoItem.getSize();
            }

            @Override
            public void onAlbum(final Album album) {
                // Albums share the folder styling and icon and show their own count.
                viewHolder.nameView.setTextColor(Color.BLACK);
                if(settings.getGridSize()==0)
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                else
                    viewHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                viewHolder.nameView.setShadowLayer(3, 0, 0, Color.WHITE);
                viewHolder.nameView.setPadding(0, 0, 0, 0);
                viewHolder.iconView.setImageResource(R.drawable.icon_folder);
                viewHolder.nameView.setText(album.getName());
                viewHolder.countView.setText(String.valueOf(album.getCount()));
                viewHolder.size = 0L;
            }

            @Override
            public void onAudio(final Audio audio) {
                if (hasLocalCopy(audio.getParentId(), audio.getName())) {
                    viewHolder.downloadedIcon.setVisibility(View.VISIBLE);
                }
                viewHolder.iconView.setImageResource(R.drawable.icon_audio);
                viewHolder.nameView.setText(audio.getName());
                viewHolder.countView.setText("");

                // Binding an audio cell also starts the playback service and binds it through
                // SkyDriveActivity's shared connection. This is skipped while
                // ReceiveActionSendActivity is active or in offline mode.
                if (!(ReceiveActionSendActivity.isActive) && !(SignInActivity.offlineMode)) {
                    context.startService(new Intent(context, AudioPlaybackService.class));
                    context.bindService(new Intent(context, AudioPlaybackService.class), SkyDriveActivity.audioServiceConnection, Context.BIND_ABOVE_CLIENT);
                }
                viewHolder.size = audio.getSize();
            }
        });

        // Both checks matter: a cell first inflated in grid mode has no detail views, even after
        // the mode switches to list.
        if (!(SkyDriveActivity.isGridView) && holder.detailView != null) {
            if (holder.detailView2 != null && skyDriveObj != null) {
                // The list detail reads "<size> - <updated time>", using the size set by the
                // visitor above.
                holder.detailView.setText(StorageConfig.formatSize(holder.size) + " - " + AppConstants.formatTime(skyDriveObj.getUpdatedTime()));
                // The second detail line shows the name from getFrom(), so an item shown in list
                // mode needs a non-null getFrom().
                holder.detailView2.setText(skyDriveObj.getFrom().getName());
            }
        }

        // Selection is painted only while the shared set exists. If it is null, a recycled cell
        // keeps the previous item's background and overlay. Both layouts must contain grid_layer.
        // For example, position 3 in the set gets the highlighted background and the visible
        // overlay.
        if (SkyDriveActivity.selectedPositions != null) {
            if (SkyDriveActivity.selectedPositions.contains(position)) {
                mView.setBackgroundResource(R.drawable.actionbar_bottom);
                mView.findViewById(R.id.grid_layer).setVisibility(View.VISIBLE);
            } else {
                mView.setBackgroundColor(Color.TRANSPARENT);
                mView.findViewById(R.id.grid_layer).setVisibility(View.GONE);
            }
        }
        return mView;
    }
}
