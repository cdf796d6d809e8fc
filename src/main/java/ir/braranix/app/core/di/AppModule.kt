package ir.braranix.app.core.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * ماژول ریشه Koin — پکیج ir.braranix.app را اسکن می‌کند و PlatformModule را شامل می‌شود.
 */
@Module(includes = [PlatformModule::class])
@ComponentScan("ir.braranix.app")
class AppModule
