package com.zenrelix.community;

/**
 * One choice of the poll form (CreatePollActivity): the poll option PollSender sends.
 */
public class PollChoice extends PollOptionHolder {
}
