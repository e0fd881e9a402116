package app.main.home;

/**
 * The home menu as the folder and subscription pages use it. Each page overrides the options its
 * menu offers; the menu's entries reach them under the page's names (scan, invitation code, edit
 * folder, ...). An option a page does not offer does nothing there.
 */
public abstract class FolderOptionsListener implements HomePopupHelper.HomeMenuListener {

    public void onInvitationClick() {
    }

    public void onScanClick() {
    }

    public void onImportResource() {
    }

    public void onStartSubject() {
    }

    public void onCreateClass() {
    }

    public void onCreateNote() {
    }

    public void onCreateSubject() {
    }

    public void onCreateTopic() {
    }

    public void onJoinGroup() {
    }

    public void onEditFolder() {
    }

    @Override
    public void onScan() {
        onScanClick();
    }

    @Override
    public void onInviteCode() {
        onInvitationClick();
    }

    @Override
    public void onCreateResource() {
        onImportResource();
    }

    @Override
    public void onCreateSubjectFolder() {
        onCreateSubject();
    }

    @Override
    public void onEditResources() {
        onEditFolder();
    }

    @Override
    public void onCreateGroup() {
    }

    @Override
    public void onCreateCourse() {
    }

    @Override
    public void onCreateFolder() {
    }

    @Override
    public void onSortResources() {
    }

    @Override
    public void onPersonalTab() {
    }

    @Override
    public void onAppMarket() {
    }

    @Override
    public void onRoomTransfer() {
    }

    @Override
    public void onBookmark() {
    }
}
