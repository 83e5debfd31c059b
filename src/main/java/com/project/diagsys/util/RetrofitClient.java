/*
 * Holds one shared RxJava transformer, to be composed onto an Observable before subscribing.
 */
package com.project.diagsys.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RetrofitClient {

    /**
     * Runs a request on the io scheduler and delivers its result on Android's main thread. It is
     * raw so that NetModel can compose it onto calls of every element type.
     */
    @SuppressWarnings("rawtypes")
    public static final ObservableTransformer schedulersTransformer = new ObservableTransformer() {
        @Override
        public ObservableSource apply(Observable upstream) {
            // subscribeOn sends the subscription, and with it the network call, to io. observeOn
            // moves onNext, onError and any operators composed afterwards onto the main thread.
            return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        }
    };
}
