/*
 * Presenter for the about screen that holds the texts passed in at construction and pushes them to
 * the view on start. openPage fetches a page through the repository and reports the result back to
 * the view.
 */
package com.LorbeVex.about;

import okhttp3.ResponseBody;

import com.LorbeVex.about.remote.AboutSource;
import com.LorbeVex.utils.ApiCallback;

import java.io.IOException;

public class AboutPresenterImpl implements  AboutPresenter{
    private AboutView view ;

    private AboutSource aboutRepository;
    private String aboutTitle;
    private String facebookShareUrl,instaShareUrl;

    public AboutPresenterImpl(AboutSource repository, AboutView view,String title,String facebook_share,String insta_share){
        this.view = view;
        aboutRepository = repository;
        aboutTitle = title;
        facebookShareUrl = facebook_share;
        instaShareUrl = insta_share;

        // Registers with the view during construction, so the view can reach this presenter
        // without the caller keeping a reference.
        view.setPresenter(this);
    }

    @Override
    public void openPage(final String url, final int titre) {
        view.showProgress(true);
        view.showProgress(true);
        // Every callback hides the progress first. Failures report code 400, error responses
        // report 503, and a body that cannot be read also reports 400.
        aboutRepository.fetchContent(url, new ApiCallback<ResponseBody>() {
            @Override
            public void onFailure(Throwable t) {
                view.showProgress(false);
                view.showError(400,"");
            }

            @Override
            public void onError(ResponseBody response) {
                view.showProgress(false);
                view.showError(503,"");
            }

            @Override
            public void onSuccess(ResponseBody response) {

                view.showProgress(false);
                try {
                    // The whole response body is read as a string and passed as the url argument
                    // of openWebPage.
                    view.openWebPage(response.string(),titre);
                } catch (IOException e) {
                    e.printStackTrace();
                    view.showError(400,"");
                }
            }
        });



    }

    @Override
    public void start() {
        view.showInfo(aboutTitle,facebookShareUrl,instaShareUrl);
    }
}
