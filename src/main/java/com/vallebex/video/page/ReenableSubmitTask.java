/*
 * Posted with a five-minute delay after a successful feedback send, it lets that page submit
 * again.
 */
package com.vallebex.video.page;

final class ReenableSubmitTask implements Runnable {
    final FeedbackPage feedbackPage;

    ReenableSubmitTask(FeedbackPage feedbackPage) {
        this.feedbackPage = feedbackPage;
    }

    @Override
    public final void run() {
        feedbackPage.canSubmit = true;
    }
}
