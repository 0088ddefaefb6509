package com.mivilix.datasource;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.mivilix.chat.ChatMessage;

import java.util.Objects;

/**
 * Diff callback of the last-message list: a row is the same chat when its chat id is, and
 * unchanged while its last message and seen state are.
 */
public class MessageDataSource extends DiffUtil.ItemCallback<ChatMessage> {

    @Override
    public boolean areItemsTheSame(@NonNull ChatMessage oldItem, @NonNull ChatMessage newItem) {
        return Objects.equals(oldItem.getChatId(), newItem.getChatId());
    }

    @Override
    public boolean areContentsTheSame(@NonNull ChatMessage oldItem, @NonNull ChatMessage newItem) {
        // A new last message in the same chat changes the message id. The row keeps its identity
        // and is rebound.
        return Objects.equals(oldItem.getMessageId(), newItem.getMessageId())
                && Objects.equals(oldItem.getViewStatus(), newItem.getViewStatus());
    }
}
