/*
 * Shows two map images for a boarding gate, chosen first by terminal and then by gate from lists
 * in the airport help database. Each Gate holds two image URLs, mGlobal and mDetail. Each image is
 * cached in the icons directory under the MD5 of its URL, and a missing file is queued with
 * SclDownloadImageHelper. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, calls loadSelectedGateImage(false) when a download finishes or fails, so a second
 * download is never queued and a still-missing file becomes a placeholder. The dialog handlers and
 * the receiver all act through the shared fields gates, gateNames and selectedGate.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Gate;
import com.quavitia.dalritec.plane.model.AirportHelpInfoDatabaseHelper;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class HelpCarriedgateActivity extends RootNextAnimActivity {

    public static final String AIRPORT_CODE = "airport_code";
    /**
     * Tags put on each queued download so a broadcast can be matched to this screen. The receiver
     * reloads both images whichever tag arrives.
     */
    private static final String DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Global = "DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Global";
    private static final String DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Detail = "DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Detail";

    private String code = "";
    private String[] carriedgates;
    private String[] gateNames;
    private String selectedCarriedgate = "";
    private ArrayList<Gate> gates = new ArrayList<Gate>();
    private String selectedGateName = "";
    private Gate selectedGate;
    /**
     * Soft references let the system reclaim the decoded bitmaps under memory pressure.
     */
    private SoftReference<Bitmap> globalImage;
    private SoftReference<Bitmap> detailImage;

    private DownloadImageReceiver downloadImageReceiver;

    /**
     * Screen width in pixels. Every image and placeholder is sized to this width.
     */
    private int imageWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plane_help_carriedgate);
        downloadImageReceiver = new DownloadImageReceiver();
        IntentFilter intentFilter = new IntentFilter("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
        // Listening for failures as well means a failed download still ends in a reload, which
        // then shows the placeholder because the file is absent.
        intentFilter.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FAILED");
        registerReceiver(downloadImageReceiver, intentFilter);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        imageWidth = dm.widthPixels;

        code = getIntent().getStringExtra(HelpCarriedgateActivity.AIRPORT_CODE);

        Button btnBack = (Button) findViewById(R.id.back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(this);
        ahdh.open();
        ArrayList<String> cs = ahdh.getAirportHelpCarriedgateWithCode(code);
        // Copied into an array because AlertDialog.Builder.setItems takes an array, not a list.
        carriedgates = new String[cs.size()];
        for (int i = 0; i < carriedgates.length; i++) {
            carriedgates[i] = cs.get(i);
        }
        // With no terminals, selectedCarriedgate stays "" and the gate query below runs with that
        // empty name.
        if (carriedgates.length > 0) {
            selectedCarriedgate = carriedgates[0];
        }

        gates.addAll(ahdh.getAirportHelpGateWithCode(code, selectedCarriedgate));
        gateNames = new String[gates.size()];
        for (int i = 0; i < gates.size(); i++) {
            gateNames[i] = gates.get(i).mName;
        }

        // With no gates, selectedGate stays null, so loadSelectedGateImage does nothing and both
        // buttons show empty text.
        if (gates.size() > 0) {
            selectedGate = gates.get(0);
            selectedGateName = selectedGate.mName;
        }

        ahdh.close();

        ((Button) findViewById(R.id.ButtonTerminal)).setText(selectedCarriedgate);
        ((Button) findViewById(R.id.ButtonGate)).setText(selectedGateName);

        loadSelectedGateImage(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadImageReceiver);
    }

    /**
     * Public with a single View parameter, which is the form Android requires for a handler named
     * in a layout's onClick attribute.
     */
    public void clickTerminal(View v) {
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(carriedgates, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedCarriedgate = carriedgates[which];
                Button b = (Button) findViewById(R.id.ButtonTerminal);
                b.setText(selectedCarriedgate);

                AirportHelpInfoDatabaseHelper ahdh = AirportHelpInfoDatabaseHelper.getInstance(HelpCarriedgateActivity.this);
                ahdh.open();
                // Clears and refills the same list so that gates and gateNames stay index-aligned
                // for clickGate.
                gates.clear();
                gates.addAll(ahdh.getAirportHelpGateWithCode(code, selectedCarriedgate));
                gateNames = new String[gates.size()];
                for (int i = 0; i < gates.size(); i++)
                    gateNames[i] = gates.get(i).mName;

                if (gates.size() > 0) {
                    selectedGate = gates.get(0);
                    selectedGateName = selectedGate.mName;
                }
                ahdh.close();
                b = (Button) findViewById(R.id.ButtonGate);
                b.setText(selectedGateName);

                loadSelectedGateImage(true);
            }
        }).create();
        dlg.setTitle("选择登机楼");
        dlg.show();
    }

    public void clickGate(View v) {
        AlertDialog dlg = new AlertDialog.Builder(this).setItems(gateNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes gates directly because gateNames was built from gates in the same
                // order.
                selectedGate = gates.get(which);
                selectedGateName = selectedGate.mName;
                Button b = (Button) findViewById(R.id.ButtonGate);
                b.setText(selectedGateName);
                loadSelectedGateImage(true);
            }
        }).create();
        dlg.setTitle("选择登机口");
        dlg.show();
    }

    /**
     * Handles the global image and then the detail image in the same three-way way. If the file
     * exists, it is decoded and shown. If it is missing and downloadWhenNoExisted is true, a
     * download is queued and the view is left as it is. Otherwise a placeholder is shown. A
     * decoded image is scaled to the screen width with its aspect ratio kept: for example, on a
     * 1080-pixel screen a 540×300 image gives f = 2.0 and h = 600.
     */
    private void loadSelectedGateImage(boolean downloadWhenNoExisted) {
        if (selectedGate != null) {
            boolean bNoGlobalImage = false;
            String path = Tools.getIconsPath();
            // Hashing the URL gives the same URL the same cached file name, so a gate already
            // downloaded loads straight from disk.
            String filename = Tools.MD5(selectedGate.mGlobal);
            File file = new File(path, filename);
            if (file != null && file.exists()) {
                globalImage = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path + "/" + filename));
                if (globalImage.get() != null) {
                    float f = (float) imageWidth / globalImage.get().getWidth();
                    int h = (int) (globalImage.get().getHeight() * f);
                    LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, h);
                    ImageView image = (ImageView) findViewById(R.id.global);
                    image.setLayoutParams(p1);
                    image.setBackgroundDrawable(new BitmapDrawable(globalImage.get()));
                }
                else {
                    bNoGlobalImage = true;
                    LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, imageWidth / 2);
                    ImageView image = (ImageView) findViewById(R.id.global);
                    image.setLayoutParams(p1);
                    image.setBackgroundDrawable(new BitmapDrawable(getNoImageTipImage()));
                }
            }
            else if (downloadWhenNoExisted) {
                SclDownloadImageHelper downloadImageHelper = new SclDownloadImageHelper(this);
                SclDownloadImageHelper.Image image = new SclDownloadImageHelper.Image();
                image.mFlag = DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Global;
                image.mName = filename;
                image.mPath = path;
                image.mUrl = selectedGate.mGlobal;
                downloadImageHelper.appendImage(image);
            }
            else {
                // Marks that the global view shows the placeholder, so that a failing detail image
                // gets no background and only one message appears.
                bNoGlobalImage = true;
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, imageWidth / 2);
                ImageView image = (ImageView) findViewById(R.id.global);
                image.setLayoutParams(p1);
                image.setBackgroundDrawable(new BitmapDrawable(getNoImageTipImage()));
            }

            filename = Tools.MD5(selectedGate.mDetail);
            file = new File(Tools.getIconsPath(), filename);
            if (file != null && file.exists()) {
                detailImage = new SoftReference<Bitmap>(BitmapFactory.decodeFile(path + "/" + filename));
                if (detailImage.get() != null) {
                    float f = (float) imageWidth / detailImage.get().getWidth();
                    int h = (int) (detailImage.get().getHeight() * f);
                    LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, h);
                    ImageView image = (ImageView) findViewById(R.id.detail);
                    image.setLayoutParams(p1);
                    image.setBackgroundDrawable(new BitmapDrawable(detailImage.get()));
                }
                else {
                    LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, imageWidth / 2);
                    ImageView image = (ImageView) findViewById(R.id.detail);
                    image.setLayoutParams(p1);
                    // Only one message is shown when both images are unavailable: if the global
                    // view already carries it, the detail view gets a null background.
                    image.setBackgroundDrawable(bNoGlobalImage ? null : new BitmapDrawable(getNoImageTipImage()));
                }
            }
            else if (downloadWhenNoExisted) {
                SclDownloadImageHelper downloadImageHelper = new SclDownloadImageHelper(this);
                SclDownloadImageHelper.Image image = new SclDownloadImageHelper.Image();
                image.mFlag = DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Detail;
                image.mName = filename;
                image.mPath = path;
                image.mUrl = selectedGate.mDetail;
                downloadImageHelper.appendImage(image);
            }
            else {
                LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(imageWidth, imageWidth / 2);
                ImageView image = (ImageView) findViewById(R.id.detail);
                image.setLayoutParams(p1);
                image.setBackgroundDrawable(bNoGlobalImage ? null : new BitmapDrawable(getNoImageTipImage()));
            }
        }
    }

    /**
     * Draws a grey imageWidth × imageWidth/2 bitmap with a message centred horizontally. With a
     * 1080-pixel screen it is 1080×540, and the text baseline sits at (540, 270), so the text
     * appears slightly above the middle.
     */
    private Bitmap getNoImageTipImage() {
        Bitmap b = Bitmap.createBitmap(imageWidth, imageWidth / 2, Bitmap.Config.ARGB_8888);
        Canvas bc = new Canvas(b);
        bc.drawARGB(0xff, 200, 200, 200);
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xff666666);
        // Converts 15 dp to pixels so the text is the same physical size across screen densities.
        textPaint.setTextSize(Tools.dp2px(this, 15.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        bc.drawText("很抱歉，暂时未能为您提供数据", b.getWidth() / 2, b.getHeight() / 2, textPaint);
        return b;
    }

    /**
     * The query hooks are left empty because this screen's data comes from the local database and
     * image downloads.
     */
    @Override
    protected void onQueryStart(String method) {

    }

    @Override
    protected void onQueryError(String method) {

    }

    @Override
    protected void onQueryEnd(String method, String data) {

    }

    /**
     * Reloads the images of whatever gate is selected when the broadcast arrives, which may differ
     * from the gate whose download triggered it. Passing false prevents queuing another download.
     */
    private class DownloadImageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts whose flag matches neither of this class's tags are ignored.
            String flag = intent.getStringExtra("image_flag");
            if (DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Global.equals(flag)) {
                loadSelectedGateImage(false);
            }
            else if (DOWNLOAD_IMAGE_FLAG_HelpCarriedgateActivity_Detail.equals(flag)) {
                loadSelectedGateImage(false);
            }
        }
    }
}
