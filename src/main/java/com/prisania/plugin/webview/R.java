package com.prisania.plugin.webview;

public final class R {
	private R() {}

	public static final class id {
		public static final int webview_main = 2131231154;
		public static final int back = 2131230787;
		public static final int webview = 2131231153;
		public static final int title_layout = 2131231077;
		public static final int title = 2131231075;
		
		private id() {}
	}

	public static final class layout {
		public static final int activity_plugin_webview_layout = 2131427356;
		
		private layout() {}
	}

	public static final class mipmap {
		public static final int icon_back = 2131492868;
		
		private mipmap() {}
	}
}
