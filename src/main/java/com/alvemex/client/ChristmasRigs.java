/*
 * Builds three client-side model rigs. Each one is a tree of named parts hanging from a pivot
 * called "root" and is returned as a LayerDefinition. Each method creates a fresh MeshDefinition
 * and adds a base body with limbs. It then attaches decorative pieces as children of the part they
 * must follow, so a coat rides on the body, a hat on the head and sleeves on the arms. Part
 * offsets are relative to their parent, so changing a parent's pose shifts everything beneath it.
 * The methods keep no state and can be called in any order.
 */
package com.alvemex.client;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

final class ChristmasRigs {
    /**
     * Only allay uses this. golem and gift write 24.0F directly, so changing it moves just the
     * first rig.
     */
    private static final float ROOT_Y = 22.5F;

    /**
     * The private constructor prevents instantiation, so the rigs are reached only through the
     * static methods.
     */
    private ChristmasRigs() {
    }

    /**
     * Positions chain through parents. The body pivot sits at 22.5 - 12 = 10.5, and its 12-high
     * box runs from there down to the root level.
     */
    static LayerDefinition allay() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, ROOT_Y, 0.0F));
        // The head pivot is at -11.97 against the body's -12. Because the head box rises 15 from
        // its pivot, its bottom edge overlaps the body's top by 0.03 and closes any seam.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-7.5F, -15.0F, -7.5F, 15.0F, 15.0F, 15.0F), PartPose.m_171419_(0.0F, -11.97F, 0.0F));
        // The second box shares the first box's origin but is 15 high instead of 12. Its -0.6
        // deformation shrinks every side, so it stays inside the body outline while reaching 3
        // lower.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 30).m_171481_(-4.5F, 0.0F, -3.0F, 9.0F, 12.0F, 6.0F)
                .m_171514_(0, 48).m_171488_(-4.5F, 0.0F, -3.0F, 9.0F, 15.0F, 6.0F, new CubeDeformation(-0.6F)), PartPose.m_171419_(0.0F, -12.0F, 0.0F));
        // The pivot is at x -5.25 and the box spans -2.25..0.75, giving -7.5..-4.5 overall. That
        // sits flush against the body's -4.5 side.
        PartDefinition right_arm = body.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(69, 0).m_171488_(-2.25F, -1.5F, -3.0F, 3.0F, 12.0F, 6.0F, new CubeDeformation(-0.03F)), PartPose.m_171419_(-5.25F, 1.5F, 0.0F));
        // This mirrors the right arm: -0.75..2.25 around 5.25 gives 4.5..7.5.
        PartDefinition left_arm = body.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(69, 18).m_171488_(-0.75F, -1.5F, -3.0F, 3.0F, 12.0F, 6.0F, new CubeDeformation(-0.03F)), PartPose.m_171419_(5.25F, 1.5F, 0.0F));
        // The wing box has zero x width, so it is a flat 15 by 24 panel. Both wings use identical
        // geometry and the same 48, 42 pair, and differ only by a pivot x of ±1.5.
        body.m_171599_("right_wing", CubeListBuilder.m_171558_().m_171514_(48, 42).m_171481_(0.0F, 3.0F, 0.0F, 0.0F, 15.0F, 24.0F), PartPose.m_171419_(-1.5F, 0.0F, 1.8F));
        body.m_171599_("left_wing", CubeListBuilder.m_171558_().m_171514_(48, 42).m_171481_(0.0F, 3.0F, 0.0F, 0.0F, 15.0F, 24.0F), PartPose.m_171419_(1.5F, 0.0F, 1.8F));
        // The hat is parented at y -15, the top of the 15-high head, so it follows head rotation.
        // The first ring is 16 wide against the head's 15, overhanging 0.5 per side. Later boxes
        // narrow and shift toward +x, ending at 9.1..14.1, so the top leans and droops to one
        // side.
        head.m_171599_("santa_hat", CubeListBuilder.m_171558_().m_171514_(99, 2).m_171481_(-8.0F, -2.99F, -8.0F, 16.0F, 3.0F, 16.0F)
                        .m_171514_(165, 2).m_171481_(-7.0F, -6.85F, -7.0F, 14.0F, 4.0F, 14.0F)
                        .m_171514_(135, 23).m_171481_(-4.5F, -9.65F, -5.55F, 11.0F, 3.0F, 11.0F)
                        .m_171514_(99, 43).m_171481_(0.6F, -12.49F, -4.35F, 10.0F, 3.0F, 8.0F)
                        .m_171514_(137, 43).m_171481_(8.2F, -11.68F, -3.55F, 4.0F, 5.0F, 6.0F)
                        .m_171514_(159, 43).m_171481_(9.1F, -7.65F, -3.5F, 5.0F, 4.0F, 5.0F),
                PartPose.m_171419_(0.0F, -15.0F, 0.0F));
        // The zero pose puts these boxes in the body's own frame. The coat is 10 by 7 against the
        // body's 9 by 6, a 0.5 margin each side. The two 2-high bands carry small positive
        // deformations so they stand just outside the coat.
        body.m_171599_("santa_coat", CubeListBuilder.m_171558_().m_171514_(99, 23).m_171481_(-5.0F, 0.38F, -3.5F, 10.0F, 11.0F, 7.0F)
                        .m_171514_(181, 43).m_171488_(-5.0F, 10.05F, -3.5F, 10.0F, 2.0F, 7.0F, new CubeDeformation(0.06F))
                        .m_171514_(217, 43).m_171488_(-5.0F, 7.55F, -3.5F, 10.0F, 2.0F, 7.0F, new CubeDeformation(0.1F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // The sleeve spans x -2.75..1.25, wrapping the arm's -2.25..0.75 by 0.5 per side. It
        // covers only the top 5 of the arm's 12. The cuff band at y 3 grows by 0.08 to sit proud
        // of the sleeve.
        right_arm.m_171599_("santa_sleeve_right", CubeListBuilder.m_171558_().m_171514_(181, 23).m_171481_(-2.75F, -1.5F, -3.5F, 4.0F, 5.0F, 7.0F)
                        .m_171514_(99, 56).m_171488_(-2.75F, 3.0F, -3.5F, 4.0F, 1.0F, 7.0F, new CubeDeformation(0.08F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // This mirrors the right sleeve: -1.25..2.75 around the arm's -0.75..2.25.
        left_arm.m_171599_("santa_sleeve_left", CubeListBuilder.m_171558_().m_171514_(205, 23).m_171481_(-1.25F, -1.5F, -3.5F, 4.0F, 5.0F, 7.0F)
                        .m_171514_(123, 56).m_171488_(-1.25F, 3.0F, -3.5F, 4.0F, 1.0F, 7.0F, new CubeDeformation(0.08F)),
                PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        // This rig passes 256, 128, while the other two pass 256, 256.
        return LayerDefinition.m_171565_(mesh, 256, 128);
    }

    /**
     * The body pivot is at -15 and its box runs -18..0, so the body spans -33..-15 from the root.
     * The legs fill -15..0 beneath it.
     */
    static LayerDefinition golem() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 45).m_171481_(-12.0F, -18.0F, -9.0F, 24.0F, 18.0F, 18.0F),
                PartPose.m_171419_(0.0F, -15.0F, 0.0F));
        // The head pivot sits on the body top. The 24 by 30 block grows by 0.045 while the post
        // (-15 to -27) and the 12-cube above it (-27 to -39) shrink by 0.045, so their touching
        // faces do not coincide. The 6x9x6 box juts forward to z -18.
        PartDefinition head = body.m_171599_("head", CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-12.0F, -15.0F, -15.0F, 24.0F, 15.0F, 30.0F, new CubeDeformation(0.045F))
                        .m_171514_(168, 0).m_171481_(-3.0F, -6.0F, -18.0F, 6.0F, 9.0F, 6.0F)
                        .m_171514_(111, 24).m_171488_(-3.0F, -27.0F, -3.0F, 6.0F, 12.0F, 6.0F, new CubeDeformation(-0.045F))
                        .m_171514_(111, 0).m_171488_(-6.0F, -39.0F, -6.0F, 12.0F, 12.0F, 12.0F, new CubeDeformation(-0.045F)),
                PartPose.m_171419_(0.0F, -18.0F, 0.0F));
        // The pivot x of -12 is the body's edge, and the box spans -9..0, so the arm hangs flush
        // outside. It starts 3 above the body top and is 30 long.
        PartDefinition right_arm = body.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(108, 48).m_171481_(-9.0F, -3.0F,
                -6.0F, 9.0F, 30.0F, 12.0F), PartPose.m_171419_(-12.0F, -18.0F, 0.0F));
        PartDefinition left_arm = body.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(150, 48).m_171481_(0.0F, -3.0F, -6.0F,
                9.0F, 30.0F, 12.0F), PartPose.m_171419_(12.0F, -18.0F, 0.0F));
        // The legs hang from root, not body, so posing the body leaves them in place. Both share a
        // pivot and are split by their boxes (-12..0 and 0..12), together matching the body's 24
        // width.
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 81).m_171481_(-12.0F, 0.0F, -6.0F, 12.0F, 15.0F, 12.0F),
                PartPose.m_171419_(0.0F, -15.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(48, 81).m_171481_(0.0F, 0.0F, -6.0F, 12.0F, 15.0F, 12.0F),
                PartPose.m_171419_(0.0F, -15.0F, 0.0F));
        // The scarf sits at the body top. Its 26 by 20 band wraps the 24 by 18 body by 1 per side.
        // The two smaller boxes hang in front, near z -12.
        body.m_171599_("santa_scarf", CubeListBuilder.m_171558_().m_171514_(2, 112).m_171481_(-13.0F, -0.35F, -10.0F, 26.0F, 3.0F, 20.0F)
                        .m_171514_(162, 112).m_171481_(5.0F, -0.6F, -12.15F, 5.0F, 5.0F, 3.0F)
                        .m_171514_(96, 112).m_171481_(6.35F, 2.5F, -11.62F, 5.0F, 11.0F, 2.0F),
                PartPose.m_171419_(0.0F, -18.0F, 0.0F));
        // The pivot at z -9 is the body's front face. The five 1-deep strips step through y -2.2,
        // -0.75, 0.6, -0.75, -2.25, so the chain dips in the middle. The three 3-cubes hang along
        // it.
        body.m_171599_("santa_garland", CubeListBuilder.m_171558_().m_171514_(12, 137).m_171481_(-12.0F, -2.2F, -0.7F, 5.0F, 3.0F, 1.0F)
                        .m_171514_(26, 137).m_171481_(-8.0F, -0.75F, -0.9F, 5.0F, 3.0F, 1.0F)
                        .m_171514_(40, 137).m_171481_(-4.0F, 0.6F, -1.12F, 9.0F, 3.0F, 1.0F)
                        .m_171514_(62, 137).m_171481_(4.0F, -0.75F, -1.0F, 4.0F, 3.0F, 1.0F)
                        .m_171514_(74, 137).m_171481_(7.0F, -2.25F, -0.8F, 5.0F, 3.0F, 1.0F)
                        .m_171514_(180, 112).m_171481_(-8.0F, 0.6F, -1.8F, 3.0F, 3.0F, 3.0F)
                        .m_171514_(194, 112).m_171481_(-1.5F, 3.0F, -2.0F, 3.0F, 3.0F, 3.0F)
                        .m_171514_(208, 112).m_171481_(3.3F, 0.8F, -1.7F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -10.0F, -9.0F));
        // The 12-cube topper spans y -39..-27 and z -6..6. A pivot of -33, -6 centres the star on
        // its front face.
        head.m_171599_("santa_star", CubeListBuilder.m_171558_().m_171514_(152, 112).m_171481_(-1.3F, -4.9F, -0.85F, 3.0F, 8.0F, 1.0F)
                        .m_171514_(88, 137).m_171481_(-4.0F, -2.5F, -0.97F, 8.0F, 3.0F, 1.0F)
                        .m_171514_(222, 112).m_171481_(-2.7F, -3.7F, -1.85F, 6.0F, 5.0F, 1.0F),
                PartPose.m_171419_(0.0F, -33.0F, -6.0F));
        // This part is an empty grouping part whose only content is the shard added below it. The
        // shard therefore inherits both this offset and the arm's pose.
        PartDefinition right_shoulder_shard = right_arm.m_171599_("crystal_shoulders", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-5.0F, 2.0F, 2.0F));
        // The sixth pose value is a rotation of -0.418879 radians, which is 0.418879 × 180 / π =
        // -24 degrees about z.
        right_shoulder_shard.m_171599_("hill_shard", CubeListBuilder.m_171558_().m_171514_(112, 112)
                        .m_171481_(-2.5F, -6.0F, -2.3F, 5.0F, 8.0F, 5.0F)
                        .m_171514_(238, 112).m_171481_(-1.5F, -8.9F, -1.3F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171423_(-1.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.418879F));
        // Along the arm box (y -3..27, x 0..9), y 17 and x 7 place the shard low on the outer
        // face. 0.383972 radians is 22 degrees.
        left_arm.m_171599_("forearm_shard", CubeListBuilder.m_171558_().m_171514_(134, 112)
                        .m_171481_(-2.0F, -4.0F, -2.1F, 4.0F, 6.0F, 4.0F)
                        .m_171514_(2, 137).m_171481_(-1.0F, -6.95F, -1.1F, 2.0F, 3.0F, 2.0F),
                PartPose.m_171423_(7.0F, 17.0F, -0.6F, 0.0F, 0.0F, 0.383972F));
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }

    /**
     * The body pivot is at -3 with a box of -14..0, so it spans -17..-3 from the root. The feet
     * span -4.05..-0.05, lifting the box just off the ground.
     */
    static LayerDefinition gift() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_().m_171599_("root", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 24.0F, 0.0F));
        // The 1-thick strips at x ±8.34 and z 7.39 straddle the side and back faces of the 16-wide
        // box, like a ribbon running down them.
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(2, 2).m_171481_(-8.0F, -14.0F, -8.0F, 16.0F, 14.0F, 16.0F)
                .m_171514_(142, 2).m_171481_(-8.2F, -3.55F, -8.2F, 17.0F, 2.0F, 17.0F)
                .m_171514_(2, 34).m_171481_(-8.34F, -13.5F, -1.45F, 1.0F, 10.0F, 3.0F)
                .m_171514_(12, 34).m_171481_(7.34F, -13.5F, -1.45F, 1.0F, 10.0F, 3.0F)
                .m_171514_(22, 34).m_171481_(-1.5F, -13.5F, 7.39F, 3.0F, 10.0F, 1.0F), PartPose.m_171419_(0.0F, -3.0F, 0.0F));
        // The lid pivot sits on the back top edge (z 8), and the box runs z -17..1, covering -9..9
        // around the body centre. Any rotation of the lid turns it, and its ribbon and bows, about
        // that back edge.
        PartDefinition lid = body.m_171599_("lid", CubeListBuilder.m_171558_().m_171514_(68, 2).m_171481_(-9.0F, -2.9F, -17.0F, 18.0F, 3.0F, 18.0F),
                PartPose.m_171419_(0.0F, -13.85F, 8.0F));
        // The pivot's z of -8 cancels the lid's +8, so the ribbon is centred over the box again.
        // Two crossing strips lie on top, four tabs drop over the lid's sides, and a 3-cube knot
        // sits above.
        PartDefinition ribbon = lid.m_171599_("ribbon", CubeListBuilder.m_171558_()
                        .m_171514_(2, 49).m_171481_(-9.11F, -1.71F, -1.5F, 18.0F, 1.0F, 3.0F)
                        .m_171514_(212, 2).m_171481_(-1.5F, -1.752F, -9.15F, 3.0F, 1.0F, 18.0F)
                        .m_171514_(116, 34).m_171481_(-9.12F, -0.88F, -1.5F, 1.0F, 3.0F, 3.0F)
                        .m_171514_(126, 34).m_171481_(8.13F, -0.88F, -1.5F, 1.0F, 3.0F, 3.0F)
                        .m_171514_(46, 49).m_171481_(-1.5F, -0.8F, -9.1F, 3.0F, 3.0F, 1.0F)
                        .m_171514_(56, 49).m_171481_(-1.5F, -0.9F, 8.12F, 3.0F, 3.0F, 1.0F)
                        .m_171514_(136, 34).m_171481_(-1.5F, -4.22F, -1.7F, 3.0F, 3.0F, 3.0F),
                PartPose.m_171419_(0.0F, -2.15F, -8.0F));
        // The two bows are mirrored. Pivot x is ±0.9, the z rotation is ∓0.296706 radians (17
        // degrees), and the box x ranges are reflected.
        ribbon.m_171599_("bow_left", CubeListBuilder.m_171558_().m_171514_(106, 49).m_171481_(0.5F, -3.9F, -1.42F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(126, 49).m_171481_(-0.3F, -1.05F, -1.48F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(170, 34).m_171481_(5.29F, -3.96F, -1.5F, 1.0F, 3.0F, 3.0F)
                        .m_171514_(180, 34).m_171481_(-0.08F, -3.7F, -1.4F, 1.0F, 3.0F, 3.0F),
                PartPose.m_171423_(0.9F, -1.6F, -0.2F, 0.0F, 0.0F, -0.296706F));
        ribbon.m_171599_("bow_right", CubeListBuilder.m_171558_().m_171514_(66, 49).m_171481_(-6.5F, -3.9F, -1.42F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(86, 49).m_171481_(-5.7F, -1.05F, -1.48F, 6.0F, 1.0F, 3.0F)
                        .m_171514_(150, 34).m_171481_(-6.29F, -3.96F, -1.5F, 1.0F, 3.0F, 3.0F)
                        .m_171514_(160, 34).m_171481_(-0.92F, -3.7F, -1.4F, 1.0F, 3.0F, 3.0F),
                PartPose.m_171423_(-0.9F, -1.6F, -0.2F, 0.0F, 0.0F, 0.296706F));
        // At x ±8 the arms meet the body's side faces. At y -7 they sit halfway down its 14-high
        // box.
        body.m_171599_("arm_right", CubeListBuilder.m_171558_().m_171514_(84, 34).m_171481_(-3.55F, -1.35F, -2.05F, 3.0F, 4.0F, 4.0F)
                        .m_171514_(190, 34).m_171481_(-3.55F, 1.65F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.m_171419_(-8.0F, -7.0F, 0.0F));
        body.m_171599_("arm_left", CubeListBuilder.m_171558_().m_171514_(100, 34).m_171481_(0.55F, -1.35F, -2.05F, 3.0F, 4.0F, 4.0F)
                        .m_171514_(206, 34).m_171481_(0.55F, 1.65F, -2.4F, 3.0F, 2.0F, 4.0F),
                PartPose.m_171419_(8.0F, -7.0F, 0.0F));
        // The feet hang from root, so they stay planted when the body or lid is posed.
        root.m_171599_("foot_right", CubeListBuilder.m_171558_().m_171514_(32, 34).m_171481_(-2.5F, -0.25F, -4.6F, 5.0F, 4.0F, 7.0F),
                PartPose.m_171419_(-4.5F, -3.8F, -0.3F));
        root.m_171599_("foot_left", CubeListBuilder.m_171558_().m_171514_(58, 34).m_171481_(-2.5F, -0.25F, -4.6F, 5.0F, 4.0F, 7.0F),
                PartPose.m_171419_(4.5F, -3.8F, -0.3F));
        return LayerDefinition.m_171565_(mesh, 256, 256);
    }
}
