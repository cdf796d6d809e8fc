package ir.braranix.app

/* آدرس پایه‌ی API سرور */
val serverBaseUrl: String = "https://api.app.example"
