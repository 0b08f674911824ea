/*
 * Initialises the shared ImageLoader with its default configuration once per process, in
 * Application.onCreate, which runs before any screen is created.
 */
package com.drataren.djdb;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，所有页面的 ImageLoader.getInstance().displayImage 都依赖它
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
