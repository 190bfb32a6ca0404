/*
 * Adapter for the message centre list. It reads the messages from the model on each call instead
 * of keeping its own copy. Each row shows the date and time, the content, an unread marker and an
 * image. The image is as wide as the screen less a margin, and its height follows the aspect ratio
 * of that message's image. When a message has no bitmap yet and canLoadImage is true, binding the
 * row asks the model to load the image, and to download it first when the file is absent.
 */
package com.quavitia.huoche.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.bean.CenterMessage;
import com.quavitia.core.KxActivity;
import com.quavitia.util.Tools;
import com.quavitia.model.huoche.HuocheMessageCenterActModel;
import com.quavitia.dalritec.huoche.R;

public class HuocheMessageCenterListItemAdapter extends BaseAdapter {

    private HuocheMessageCenterActModel model;
    private LayoutInflater mLif;

    /**
     * When set to false, rows without a bitmap show a white background and start no loading or
     * downloading.
     */
    private boolean canLoadImage = true;

    public void setCanLoadImage(boolean b) {
        canLoadImage = b;
    }

    public HuocheMessageCenterListItemAdapter(KxActivity act) {
        mLif = LayoutInflater.from(act);
        model = (HuocheMessageCenterActModel) act.getActModel();

        // dm is already set up here because field initializers run before the constructor body,
        // even though dm is declared below.
        Display display = act.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        // 10dp is converted to pixels, but the 26 is taken as raw pixels.
        imageViewWidth = dm.widthPixels - Tools.dp2px(act, 10) - 26;
    }

    private int imageViewWidth = 0;
    private DisplayMetrics dm = new DisplayMetrics();

    @Override
    public int getCount() {
        return model.getMessages().size();
    }

    @Override
    public CenterMessage getItem(int position) {
        return (CenterMessage) model.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class Views {
        public TextView date;
        public TextView title;
        public LinearLayout unread;
        public ImageView image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Views viewHolder = null;
        if (convertView == null) {
            viewHolder = new Views();
            convertView = mLif.inflate(R.layout.view_message_center_list_item, null);
            viewHolder.date = (TextView) convertView.findViewById(R.id.TextViewDate);
            viewHolder.title = (TextView) convertView.findViewById(R.id.TextViewTitle);
            viewHolder.unread = (LinearLayout) convertView.findViewById(R.id.LinearLayoutUnread);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.ImageViewContent);
            // The starting height of half the width is replaced in every bind by the height
            // computed from the aspect ratio.
            RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(imageViewWidth, imageViewWidth / 2);
            viewHolder.image.setLayoutParams(imageLp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Views) convertView.getTag();
        }
        CenterMessage cm = (CenterMessage) model.getMessages().get(position);

        viewHolder.date.setText(cm.date + " " + cm.time + " 发布");
        viewHolder.title.setText(cm.content);
        viewHolder.unread.setVisibility(cm.unread ? View.VISIBLE : View.INVISIBLE);

        RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) viewHolder.image.getLayoutParams();
        // The float cast keeps the fraction. Example: a width of 1000 and an image of 600 by 300
        // gives 1000 / 600 * 300 = 500.
        imageLp.height = (int) ((float) imageViewWidth / cm.imageWidth * cm.imageHeight);
        viewHolder.image.setLayoutParams(imageLp);

        // While there is no bitmap, the image shows plain white. Each bind of the row calls
        // startLoadImage again, along with startDownload when the file is missing.
        if (cm.getImage() == null) {
            viewHolder.image.setBackgroundColor(0xffffffff);
            if (canLoadImage) {
                model.startLoadImage(cm);
                if (!cm.imageFileExists())
                    model.startDownload(cm);
            }
        } else {
            viewHolder.image.setBackgroundDrawable(new BitmapDrawable(cm.getImage()));
        }
        return convertView;
    }

}
