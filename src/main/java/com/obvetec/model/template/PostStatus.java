package com.obvetec.model.template;

/**
 * A post's publishing state, sent by the server by name.
 */
public enum PostStatus {
    publish, draft
}
