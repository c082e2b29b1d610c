package com.ralsadex.library.support.abiz;

/**
 * Where and how a logic's requests go: the base URL that relative action paths are put under,
 * and the content type sent with them.
 */
public class HttpConfig {

    public String baseUrl;

    public String contentType;
}
