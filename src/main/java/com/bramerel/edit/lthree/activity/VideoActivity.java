/*
 * Lists tutorial videos for one of five editing categories and plays the one that is tapped. The
 * "type" extra picks the title and the list shown. Tapping a row opens SimplePlayer with that
 * video's title and URL. Banner ads are shown through the AdActivity base.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.adapter.VideoAdapter;
import com.bramerel.edit.lthree.entity.VideoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

public class VideoActivity extends AdActivity
{
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.list1)
    RecyclerView list1;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    private VideoAdapter adapter;
    private VideoModel selectedVideo;

    /**
     * Opens the tutorial list; type selects the category (0 to 4).
     */
    public static void start(Context context, int type)
    {
        Intent starter = new Intent(context, VideoActivity.class);
        starter.putExtra("type", type);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_video;
    }

    private void onBackClick(View v)
    {
        finish();
    }

    @Override
    protected void initViews()
    {
        topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));

        list1.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no data; the switch below supplies the list.
        adapter = new VideoAdapter(null);
        // A missing extra falls back to 0, the filter category.
        int type = getIntent().getIntExtra("type", 0);
        // A type outside 0 to 4 matches no case, so the title stays unset and the list stays
        // empty.
        switch (type)
        {
            case 0:
                topBar.setTitle("滤镜教学");
                adapter.setList(VideoModel.getFilterVideos());
                break;
            case 1:
                topBar.setTitle("拼图教学");
                adapter.setList(VideoModel.getPuzzleVideos());
                break;
            case 2:
                topBar.setTitle("裁剪教学");
                adapter.setList(VideoModel.getCropVideos());
                break;
            case 3:
                topBar.setTitle("抠图教学");
                adapter.setList(VideoModel.getMattingVideos());
                break;
            case 4:
                topBar.setTitle("涂鸦教学");
                adapter.setList(VideoModel.getGraffitiVideos());
                break;
        }
        list1.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position)
            {
                // The tapped item is kept in a field, and its title and url go to the player.
                selectedVideo = adapter.getItem(position);
                SimplePlayer.launch(mContext, selectedVideo.title, selectedVideo.url);
            }
        });

        // Passes both banner containers to the shared ad helper.
        showBannerAd(bannerView, findViewById(R.id.bannerView2));
    }
}
