/*
 * Declares the contract for showing an invitation view and clearing pending ones, reporting view
 * open and close through a callback.
 */
package jp.co.oblato.monsterstrike.invitation;

public interface InvitationDispatcher {

    interface DisplayViewCallback {
        public void onViewShown();
        public void onViewClosed();
    }

    public void clearInvitations();

    public void showInvitation(Runnable nativeCallback, DisplayViewCallback callback);
}
