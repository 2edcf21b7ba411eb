package com.gamesec;

import java.util.HashMap;

public interface IWUAInfoInitListener {
    void onWUAInfoInitFinished(HashMap<String, String> info);
}
