/*
 * Forwards Naver game page requests to the lua module vendors.naver_game by function name. Page
 * ids are passed as strings, and no method takes a callback.
 */
package com.torbenix.fenvevio.export.services;

import com.torbenix.fenvevio.lua.export.ISDK;

/**
 * 提供 naver 相关功能，
 * 在 lua 层对应本地引用 “vendors.naver_game”
 */

public class NaverGame extends Service {
    public NaverGame(ISDK handler) { super(handler); }

    public void finishSdk() {
        handler.invoke("vendors.naver_game","finish_sdk");
    }

    public void showBoardPage(String boardIdString) {
        handler.invoke("vendors.naver_game","show_board_page", boardIdString);
    }

    public void showCafePage() {
        handler.invoke("vendors.naver_game", "show_cafe_page");
    }

    /**
     * forceRefresh goes to lua as the second argument, after the id.
     */
    public void showFeedPage(String feedIdString, boolean forceRefresh) {
        handler.invoke("vendors.naver_game","show_feed_page", feedIdString, forceRefresh);
    }

    public void showSorryPage() {
        handler.invoke("vendors.naver_game","show_sorry_page");
    }
}
