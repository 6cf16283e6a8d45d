package com.tallalix.zxing;

public final class R {

	private R() {
	}

	public static final class raw {
		public static final int zxing_beep;

		static {
			zxing_beep = 2131492867;
		}

		private raw() {
		}
	}

	public static final class layout {

		public static final int zxing_activity_capture;

		static {
			zxing_activity_capture = 2131427878;
		}

		private layout() {
		}
	}

	public static final class id {

		public static final int capture_container;

		public static final int capture_crop_view;

		public static final int capture_mask_bottom = 2131296514;

		public static final int capture_mask_left = 2131296515;

		public static final int capture_mask_right = 2131296516;

		public static final int capture_mask_top = 2131296517;

		public static final int capture_preview;

		public static final int capture_scan_line;

		public static final int decode;

		public static final int decode_failed;

		public static final int decode_succeeded;

		public static final int quit;

		public static final int restart_preview;
		
		public static final int return_scan_result;

		static {
			capture_container = 2131296512;
			capture_crop_view = 2131296513;
			capture_preview = 2131296518;
			capture_scan_line = 2131296519;
			decode = 2131296728;
			decode_failed = 2131296729;
			decode_succeeded = 2131296730;
			quit = 2131297840;
			restart_preview = 2131297879;
			
			return_scan_result = 2131297880;
		}

		private id() {
		}
	}

	public static final class drawable {

		public static final int zxing_qr_code_bg = 2131231557;
		
		public static final int zxing_scan_line = 2131231558;
		
		public static final int zxing_shadow = 2131231559;
		
		private drawable() {
		}
	}

}
