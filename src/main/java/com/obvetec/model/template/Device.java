package com.obvetec.model.template;

/**
 * The platform a post is published for, sent by the server by name (lower case, as the
 * request's device parameter).
 */
public enum Device {
    all, android, ios
}
