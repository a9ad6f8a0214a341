package com.LorbeVex.about;

import h.f0;

import com.LorbeVex.about.remote.AboutDataSource;
import com.LorbeVex.utils.ApiCallback;

import java.io.IOException;

public class AboutPresenterImpl implements  AboutPresenter{
    private AboutView view ;

    private AboutDataSource aboutRepository;
    private String aboutTitle;
    private String facebookShareUrl,instaShareUrl;

    public AboutPresenterImpl(AboutDataSource repository, AboutView view,String title,String facebook_share,String insta_share){
        this.view = view;
        aboutRepository = repository;
        aboutTitle = title;
        facebookShareUrl = facebook_share;
        instaShareUrl = insta_share;

        view.attachPresenter(this);
    }

    @Override
    public void openPage(final String url, final int titre) {
        view.showProgress(true);
        view.showProgress(true);
        aboutRepository.fetchContent(url, new ApiCallback<f0>() {
            @Override
            public void onError(Throwable t) {
                view.showProgress(false);
                view.showError(400,"");
            }

            @Override
            public void onNext(f0 response) {
                view.showProgress(false);
                view.showError(503,"");
            }

            @Override
            public void onSuccess(f0 response) {

                view.showProgress(false);
                try {
                    view.openWebPage(response.t(),titre);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });



    }

    @Override
    public void start() {
        view.showInfo(aboutTitle,facebookShareUrl,instaShareUrl);
    }
}
