/*
 * Declares the operation that rebuilds the latest blood-pressure result and hands it back to the
 * page.
 */
package com.project.diagsys.presenter;

public interface IAnalyzePressurePresenter {
    void restoreSurvey();
}
