package com.unity3d.player;

/**
 * Stand-in for Unity's player class, so that the plug-in compiles and runs outside a Unity
 * build. It is left out of the packaged jar: a Unity build brings the real class.
 */
public class UnityPlayer {

    /** Prints what the game object's method would receive. */
    public static void UnitySendMessage(String gameObjectName, String methodName, String message){
        // Real Unity delivers this, not prints it.
        System.out.println(gameObjectName + "." + methodName + ": " + message);
    }
}
