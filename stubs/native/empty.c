/* Stand-in for the Baidu player SDK's native libraries (libaudioels, libgl2jni, libffmpeg, libliveplayer):
   the build compiles this empty file into each of them under target/native, so PlayActivity's
   System.loadLibrary calls succeed. The Java stand-ins in stubs/ do the player's work. */
