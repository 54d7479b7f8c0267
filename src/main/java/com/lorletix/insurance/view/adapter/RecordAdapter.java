/*
 * Shows a list of records that each hold a voice recording, a picture, or text, with
 * "R_ContentType" choosing among them and "RC_Content" holding either the text or the file name.
 * Each row shows a formatted update time. A recording row has a play button that plays the file
 * from local storage through a single MediaPlayer shared by all rows, and the isplayer flag is
 * shared in the same way. So only one recording can play at a time, and tapping any row's play
 * button while one is playing stops it. Files that are missing locally are fetched through
 * LoadRecords. A picture row opens the picture in RecordPictureShowActivity when tapped.
 */
package com.lorletix.insurance.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletix.insurance.R;
import com.lorletix.insurance.constant.Constants;
import com.lorletix.insurance.utils.LoadRecords;
import com.lorletix.insurance.utils.PhotoUtil;
import com.lorletix.insurance.utils.ToastUtil;
import com.lorletix.insurance.utils.UtilTime;
import com.lorletix.insurance.view.me.RecordPictureShowActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {

    private Context context;
    private List<Map<String, String>> listMap; // 初始化内容
    /**
     * Is true from a successful start until playback stops or completes, and is shared by every
     * row.
     */
    private boolean isplayer = false;// 控制是否播放录音不
    /**
     * This first player is released and replaced on the first play tap.
     */
    private MediaPlayer player = new MediaPlayer();
    /**
     * Holds the last bitmap that any picture row looked up, and the code after the type branch
     * reads it to decide whether to attach the picture's click handler.
     */
    private Bitmap bitmap;
    private LoadRecords loadrecor;

    public RecordAdapter(Context context, List<Map<String, String>> listMap) {

        this.context = context;
        this.listMap = listMap;
        loadrecor = new LoadRecords(context);
    }

    @Override
    public int getCount() {
        // This equals listMap.size(), since a list size is never negative, and it requires listMap
        // to be non-null.
        return listMap.size() > 0 ? listMap.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listMap.size() > 0 ? listMap.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return listMap.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {// 判断View是否存在
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.product_detail_record_item, null);

            holder.title = (TextView) convertView.findViewById(R.id.tv_product_detail_record_item_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_product_detail_record_item_time);
            holder.rl_record = (RelativeLayout) convertView.findViewById(R.id.relative_record);
            holder.tv_changcontent = (TextView) convertView.findViewById(R.id.tv_mycollect_item_title);
            holder.iv_Broadcast = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_title);
            holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_title_record_time);
            holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_mycollect_list_item_picture);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (listMap.size() > 0) {
            Map<String, String> map = listMap.get(position);// 取项对象，Map集合

            final String title = map.get("RC_Content");
            holder.title.setText(title);
            String time = map.get("R_LastUpdateTime");
            final String Contenttype = map.get("R_ContentType");
            // The raw "R_LastUpdateTime" is converted by UtilTime.getStandardDate before it is
            // shown, whichever the row type.
            String newTime = UtilTime.getStandardDate(time);

            final String loadType = map.get("R_IsUpload");// 是否上传
            // A missing "R_ContentType" is shown as text. Each branch sets the title, recording and
            // picture views, because recycled rows may come from another type.
            if ("M".equals(Contenttype)) {// 判断是不是录音
                holder.title.setVisibility(View.GONE);
                holder.rl_record.setVisibility(View.VISIBLE);
                holder.iv_picture.setVisibility(View.GONE);
                String record_time = map.get("R_RecordTime");
                // The recording length is shown followed by two apostrophes, so a value of "12" is
                // shown as 12''.
                holder.tv_record_time.setText(record_time + "''");
                holder.tv_time.setText(newTime);

            }

            else if ("PIC".equals(Contenttype)) {
                holder.title.setVisibility(View.GONE);
                holder.rl_record.setVisibility(View.GONE);
                holder.iv_picture.setVisibility(View.VISIBLE);
                // For a picture, the title is the file name: the bitmap is looked up first, and if
                // none is found a download is requested and the lookup is tried once more right
                // away.
                bitmap = PhotoUtil.getRecordBitmap(title);
                if (bitmap != null) {
                    holder.iv_picture.setImageBitmap(bitmap);
                } else {
                    if (loadrecor != null) {
                        loadrecor.downLoad(title);
                        bitmap = PhotoUtil.getRecordBitmap(title);
                        if (bitmap != null) {
                            holder.iv_picture.setImageBitmap(bitmap);
                        }
                    }
                }
                holder.tv_time.setText(newTime);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.rl_record.setVisibility(View.GONE);
                holder.iv_picture.setVisibility(View.GONE);
                holder.tv_time.setText(newTime);
            }
            if (bitmap != null) {
                // The handler passes the file name as the "image" extra, so the activity that
                // opens gets the same name this row used.
                holder.iv_picture.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RecordPictureShowActivity.class);
                        intent.putExtra("image", title);
                        context.startActivity(intent);

                    }
                });
            }

            final ViewHolder holder1 = holder;

            // A handler is attached on every bind, including rows that are not recordings, and it
            // captures this row's title and upload flag.
            holder.iv_Broadcast.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isplayer) {// 不播放
                        try {
                            // A new player is made on every start; the previous one, stopped,
                            // finished or never started, is released first.
                            player.release();
                            player = new MediaPlayer();
                            // The local path is Constants.SD_PHAT joined directly to the title
                            // with no separator added.
                            String path = Constants.SD_PHAT + title;
                            File file = new File(path);
                            if (!file.exists()) {
                                // "R_IsUpload" must parse as an integer: a value of 1 means the
                                // file is on the server and is downloaded, and any other number
                                // only shows a message that the file was never uploaded.
                                if (Integer.parseInt(loadType) == 1) {// 下载
                                    if (loadrecor != null) {
                                        loadrecor.downLoad(title);
                                    }
                                } else {
                                    ToastUtil.toastshow(context, "录音文件未上传服务器,无法下载!");
                                }
                            } else {
                                // Because prepare is synchronous, start runs only after the file
                                // has loaded, and then the label changes to "tap to stop".
                                player.setDataSource(path);
                                player.prepare();
                                player.start();
                                holder1.tv_changcontent.setText("点击停止播放");
                                isplayer = true;
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The state flips to playing only once the player has started, so a
                        // missing file or a failed prepare leaves the next tap to play again.
                        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releases the finished player; the next start releases it again,
                                // which does nothing.
                                mp.release();
                                holder1.tv_changcontent.setText("点击播放录音");
                                isplayer = false;
                            }
                        });

                    } else {
                        if (player != null) {
                            // The player is stopped but not released here, so the next start
                            // releases it before it makes a new one.
                            player.stop();
                            holder1.tv_changcontent.setText("点击播放录音");
                            isplayer = false;

                        }
                    }
                }
            });
        }

        return convertView;// 返回每个项的操作
    }

    class ViewHolder {
        RelativeLayout rl_record;
        TextView title;// 录音标题
        TextView tv_time;// 时间
        TextView tv_changcontent;
        TextView tv_record_time;// 录音时间
        ImageView iv_Broadcast;// 播放录音
        ImageView iv_picture;// 图片
    }

    /**
     * 自定义的Dialog
     */
    private void showDialog(final String fileName) {

        // Builds a dialog with a custom layout that asks whether to download a missing recording:
        // OK requests the download through LoadRecords and closes the dialog, and Cancel only
        // closes it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        View view = LayoutInflater.from(context).inflate(R.layout.title_dialog_layout, null);
        dialog.setContentView(view);

        // The buttons and texts are looked up through the dialog after setContentView, because
        // they come from the custom layout that was just set.
        Button ok = (Button) dialog.findViewById(R.id.btn_title_dialog_ok);
        Button cancel = (Button) dialog.findViewById(R.id.btn_title_dialog_cancel);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title_dialog_title);
        TextView message = (TextView) dialog.findViewById(R.id.tv_title_dialog_message);
        title.setText("提示");
        message.setText("录音文件不存在，是否要下载");

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (loadrecor != null) {
                    loadrecor.downLoad(fileName);
                }

                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

}
