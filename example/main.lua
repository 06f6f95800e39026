local adbuddiz = require("plugin.adbuddiz")

Runtime:addEventListener("AdBuddizEvent", function(event)
	print("AdBuddizEvent", event.value, event.detail)
end)

adbuddiz.setLogLevel("Info")
adbuddiz.setIOSPublisherKey("IOS_KEY")
adbuddiz.showAd() -- no publisher key yet, so no event and an error in the log
adbuddiz.setAndroidPublisherKey("ANDROID_KEY")
adbuddiz.setTestModeActive()
adbuddiz.cacheAds()
print("isReadyToShowAd", adbuddiz.isReadyToShowAd())
adbuddiz.showAd()
print("isReadyToShowAd zone", adbuddiz.isReadyToShowAd("menu"))
adbuddiz.showAd("menu")
adbuddiz.toast("Hello from main.lua")
