// Stand-in for the Unity engine's web request class, which SdkActivity only preloads.
package com.unity3d.player;

public class UnityWebRequest {
}
