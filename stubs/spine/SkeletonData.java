// Stand-in for the skeletal-animation runtime: the data an animation state plays from.
package spine;

public class SkeletonData {
    /**
     * No mix times are kept, unlike the real state data.
     */
    public final SkeletonBuilder skeletonData;

    public SkeletonData(SkeletonBuilder skeletonData) {
        this.skeletonData = skeletonData;
    }
}
