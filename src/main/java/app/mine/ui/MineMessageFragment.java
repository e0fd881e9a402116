package app.mine.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.chat.MessageSpecies;

import app.attachment.videoupload.MessageSpeciesManager;
import chat.conversation.ui.MessageSpeciesFragment;

/**
 * The approval assistant messages (messages tab rows of type 25, ConversationInfo
 * TYPE_APPROVAL_ASSISTANT): the message list of the loaded category of type 16, which
 * ConversationInfo maps to that row type. Opened without arguments.
 */
public class MineMessageFragment extends MessageSpeciesFragment {

    public static final int SPECIES_TYPE = 16;

    @Override
    public MessageSpecies findSpecies(@Nullable Bundle args) {
        return MessageSpeciesManager.findByType(SPECIES_TYPE);
    }
}
