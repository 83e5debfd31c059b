/*
 * Declares start and stop for the live microphone frequency analysis.
 */
package com.project.diagsys.presenter;

public interface ISpectrumPresenter {
    void AudioSpectrumStart();
    void AudioSpectrumStop();
}
