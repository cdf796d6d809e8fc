package ir.braranix.app

/* آدرس پایه‌ی API سرور؛ ویژگی سیستمی app.serverBaseUrl (مثلاً سرور جایگزین محلی) بر آن مقدم است */
val serverBaseUrl: String = System.getProperty("app.serverBaseUrl") ?: "https://api.app.example"
