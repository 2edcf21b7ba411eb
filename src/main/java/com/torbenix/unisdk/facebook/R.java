package com.torbenix.unisdk.facebook;

public final class R {

  private R() {}

  public static final class string {
      public static final int facebook_app_id = 0x7f0e0067;
      public static final int facebook_client_token = 0x7f0e0068;
      public static final int fb_login_protocol_scheme = 0x7f0e0069;
      public static final int fb_provider_authorities = 0x7f0e006a;
  }

  public static final class xml {
      public static final int ejoy_fb_file_paths = 0x7f110001;
  }
}
