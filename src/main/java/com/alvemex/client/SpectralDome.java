/*
 * Builds and draws a dome of chain links over a rectangular border. build samples arched ribs
 * across the centre and closed belts around it, and measures them by arc length. It then places
 * evenly spaced links, each with a rest rotation along its path's tangent. The result is kept in a
 * static cache and rebuilt only when the bounds change. Each frame, draw derives a swing and bob
 * per link from two time phases, culls far links, and pushes the prebuilt ring mesh through
 * matrices applied on the CPU.
 */
package com.alvemex.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.DoubleFunction;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Dome of chain links following arched ribs and horizontal belts over a mine border. */
final class SpectralDome {
	/**
	 * Eight ribs at angles 0..7π/8 each cross through the centre, so their two ends meet the rim
	 * at 16 points.
	 */
	static final int RIBS = 8;
	static final int BELTS = 2;

	private static final int SUBDIVISIONS = 192;
	/**
	 * Target total link count: spacing rises above its 0.225 minimum only once all routes together
	 * exceed about 438.75 units.
	 */
	private static final int BUDGET = 1950;
	private static final double TAU = Math.PI * 2.0;

	record Bounds(int x1, int y, int z1, int x2, int z2) {
	}

	record Dome(Bounds bounds, List<Span> spans, float scale, double rise) {
	}

	record Span(List<Link> links, boolean belt) {
	}

	/**
	 * flex scales all motion, phase offsets the waves, and rest turns the model Y axis onto the
	 * tangent.
	 */
	record Link(Vec3 center, Vec3 tangent, int index, float flex, float phase, Matrix3f rest) {
	}

	record Motion(float lateral, float vertical, float roll) {
	}

	private record Route(Vec3[] points, double[] distances, double length, boolean closed) {
	}

	/**
	 * Sixty-four vertices: the first 32 form the front and back faces of a rectangular ring, the
	 * last 32 its outer and inner walls.
	 */
	private static final float[][] MESH = mesh();
	private static Dome cache;

	private SpectralDome() {
	}

	static void draw(PoseStack poseStack, VertexConsumer consumer,
			SolarMineFx.Border border, Vec3 cameraPos, long nanos) {
		Bounds bounds = new Bounds(border.x1(), border.y2(), border.z1(), border.x2(), border.z2());
		if (cache == null || !cache.bounds.equals(bounds)) cache = build(bounds);
		Dome dome = cache;
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Matrix3f normals = poseStack.m_85850_().m_252943_();
		Matrix4f world = new Matrix4f();
		Matrix4f rotation = new Matrix4f();
		Matrix3f tilt = new Matrix3f();
		Matrix3f totalRotation = new Matrix3f();
		double swingPhase = VisualClock.phase(nanos, 2_340_000_000L);
		double bobPhase = VisualClock.phase(nanos, 3_070_000_000L);
		// Cull radius is 0.85 of the longer side, clamped to 76..148: a 100-wide border gives 85
		// and a 200-wide one gives 148.
		double skipDistance = Math.min(148.0, Math.max(76.0,
				Math.max(bounds.x2 - bounds.x1, bounds.z2 - bounds.z1) * 0.85));
		double skipSq = skipDistance * skipDistance;
		for (Span span : dome.spans) {
			for (Link link : span.links) {
				double cameraDistanceSq = link.center.m_82557_(cameraPos);
				if (cameraDistanceSq > skipSq) continue;
				Motion motion = motion(link, swingPhase, bobPhase);
				Vec3 tangent = link.tangent;
				tilt.set(link.rest).rotateY((float) Math.toRadians(motion.roll));
				totalRotation.set(normals).mul(tilt);
				// The lateral offset uses (tangent z, -tangent x), the tangent turned a quarter
				// about vertical; positions are made camera-relative.
				float midX = (float) (link.center.f_82479_ - cameraPos.f_82479_
						+ tangent.f_82481_ * motion.lateral);
				float midY = (float) (link.center.f_82480_ - cameraPos.f_82480_ + motion.vertical);
				float midZ = (float) (link.center.f_82481_ - cameraPos.f_82481_
						- tangent.f_82479_ * motion.lateral);
				world.set(pose).translate(midX, midY, midZ).mul(rotation.set(tilt))
						.scale(dome.scale);
				// Nearby links get the full mesh including edge faces.
				drawLink(world, totalRotation, consumer, cameraDistanceSq < 42.0 * 42.0);
			}
		}
	}

	static Dome build(Bounds bounds) {
		double width = bounds.x2 - bounds.x1;
		double depth = bounds.z2 - bounds.z1;
		double centerX = (bounds.x2 + bounds.x1) * 0.5;
		double centerZ = (bounds.z2 + bounds.z1) * 0.5;
		// Arch height is 0.29 of the shorter side plus 1, clamped to 5.4..30: a 20 by 30 border
		// gives 6.8, and a 10-wide one gives 5.4.
		double arch = Math.max(5.4, Math.min(30.0, Math.min(width, depth) * 0.29 + 1.0));
		double halfX = Math.max(0.5, width * 0.5 - 0.07);
		double halfZ = Math.max(0.5, depth * 0.5 - 0.07);
		double floorY = bounds.y - 0.12;

		List<Route> routes = new ArrayList<>(RIBS + BELTS);
		for (int rib = 0; rib < RIBS; rib++) {
			Vec3 seam = rect(rib * Math.PI / RIBS, halfX, halfZ);
			// Side offsets run from -0.3675 to 0.3675 in steps of 0.105. Sine to the ninth keeps
			// them near zero except at the crown, so ribs cross the top at slightly different
			// heights.
			double side = (rib - (RIBS - 1) * 0.5) * 0.105;
			routes.add(route(progress -> {
				double sin = Math.sin(progress * Math.PI);
				double cos = Math.cos(progress * Math.PI);
				return new Vec3(
						centerX + seam.f_82479_ * cos,
						floorY + arch * sin + side * Math.pow(sin, 9.0),
						centerZ + seam.f_82481_ * cos);
			}, false));
		}
		for (int belt = 0; belt < BELTS; belt++) {
			// Belts sit at 86% and 52% of the half extents, raised on an ellipse to about 0.51 and
			// 0.85 of the arch.
			double ratio = belt == 0 ? 0.86 : 0.52;
			double beltY = floorY + arch * Math.sqrt(1.0 - ratio * ratio);
			routes.add(route(progress -> {
				double angle = TAU * progress;
				Vec3 rim = rect(angle, halfX, halfZ);
				// Squaring sin(8·angle) dips the belt by up to 0.12, sixteen times per loop.
				double wobble = Math.sin(angle * 8.0);
				return new Vec3(
						centerX + rim.f_82479_ * ratio,
						beltY - 0.12 * wobble * wobble,
						centerZ + rim.f_82481_ * ratio);
			}, true));
		}

		double length = routes.stream().mapToDouble(Route::length).sum();
		double spacing = Math.max(0.225, length / BUDGET);
		// The mesh is 0.098 tall along its Y axis, so each link spans about 1.36 spacings and
		// overlaps its neighbours; a spacing of 0.225 gives scale 3.125.
		float modelScale = (float) (spacing / 0.072);
		List<Span> spans = new ArrayList<>(routes.size());
		for (int routeIndex = 0; routeIndex < routes.size(); routeIndex++) {
			Route route = routes.get(routeIndex);
			int segments = Math.max(6, (int) Math.ceil(route.length / spacing));
			// Closed routes get an even link count so the even/odd roll alternation also holds
			// where the last link meets link 0.
			if (route.closed && (segments & 1) != 0) segments++;
			List<Link> links = new ArrayList<>(segments + 1);
			// Open ribs include both feet; a closed belt skips the last index, which would land on
			// link 0.
			int limit = route.closed ? segments : segments + 1;
			for (int index = 0; index < limit; index++) {
				double ratio = index / (double) segments;
				double distance = route.length * ratio;
				Vec3 center = position(route, distance);
				// Central difference over ±0.37 spacing; at rib ends, position clamps, so the
				// tangent there is one-sided.
				Vec3 tangent = position(route, distance + spacing * 0.37)
						.m_82546_(position(route, distance - spacing * 0.37)).m_82541_();
				// Rib links move most at the crown and not at all at the feet, where sin(π·ratio)
				// is 0; belts use a constant 0.6.
				float strength = route.closed ? 0.6f : (float) Math.sin(Math.PI * ratio);
				// Belt phase makes exactly two turns per loop, so it matches at the seam.
				float phase = route.closed
						? (float) (ratio * TAU * 2.0 + routeIndex * 0.39)
						: (float) (ratio * 6.5 + routeIndex * 0.84);
				Matrix3f baseRotation = new Matrix3f().rotation(new Quaternionf().rotationTo(
						0.0f, 1.0f, 0.0f, (float) tangent.f_82479_, (float) tangent.f_82480_,
						(float) tangent.f_82481_));
				links.add(new Link(center, tangent, index, strength, phase, baseRotation));
			}
			spans.add(new Span(List.copyOf(links), route.closed));
		}
		return new Dome(bounds, List.copyOf(spans), modelScale, arch);
	}

	static Motion motion(Link link, double swingPhase, double bobPhase) {
		// With flex 1, swingWave 1 and bobWave 0, an even link shifts 0.145 sideways and rolls
		// 13.2 degrees.
		float swingWave = (float) Math.sin(swingPhase + link.phase);
		float bobWave = (float) Math.cos(bobPhase + link.phase * 2.0f);
		// Alternate links are turned a quarter further so neighbours interlock.
		float baseRoll = (link.index & 1) == 0 ? 5.0f : 95.0f;
		return new Motion(
				0.145f * swingWave * link.flex,
				0.108f * bobWave * link.flex,
				baseRoll + link.flex * (swingWave * 8.2f + bobWave * 3.6f));
	}

	/**
	 * Maps an angle onto the rectangle boundary by dividing by the larger of |cos| and |sin|: at
	 * π/4 both are about 0.707, giving the corner (halfX, halfZ).
	 */
	private static Vec3 rect(double angle, double halfX, double halfZ) {
		double x = Math.cos(angle);
		double z = Math.sin(angle);
		double norm = Math.max(Math.abs(x), Math.abs(z));
		return new Vec3(halfX * x / norm, 0.0, halfZ * z / norm);
	}

	private static Route route(DoubleFunction<Vec3> sampler, boolean closed) {
		Vec3[] points = new Vec3[SUBDIVISIONS + 1];
		double[] distances = new double[points.length];
		for (int index = 0; index < points.length; index++) {
			// distances holds cumulative chord lengths, never decreasing, which position needs for
			// its binary search; length is the last entry.
			points[index] = sampler.apply(index / (double) SUBDIVISIONS);
			if (index > 0) distances[index] = distances[index - 1] + points[index].m_82554_(points[index - 1]);
		}
		return new Route(points, distances, distances[distances.length - 1], closed);
	}

	private static Vec3 position(Route route, double distance) {
		double target = distance;
		if (route.closed) {
			// Closed routes wrap any distance, negative ones included, into [0, length); open
			// routes clamp to their end points.
			target -= Math.floor(target / route.length) * route.length;
		} else {
			if (target <= 0.0) return route.points[0];
			if (target >= route.length) return route.points[SUBDIVISIONS];
		}
		int found = Arrays.binarySearch(route.distances, target);
		if (found >= 0) return route.points[found];
		// On a miss, the insertion point puts target strictly between distances[next - 1] and
		// distances[next], so the divisor is positive; target 0 on a closed route is an exact hit
		// at index 0.
		int next = -found - 1;
		double t = (target - route.distances[next - 1])
				/ (route.distances[next] - route.distances[next - 1]);
		return route.points[next - 1].m_165921_(route.points[next], t);
	}

	private static float[][] mesh() {
		float[][] out = new float[64][];
		float[][] outer = {{-0.042f, -0.049f}, {0.042f, -0.049f}, {0.042f, 0.049f}, {-0.042f, 0.049f}};
		float[][] inner = {{-0.025f, -0.032f}, {0.025f, -0.032f}, {0.025f, 0.032f}, {-0.025f, 0.032f}};
		float z = 0.0145f;
		int written = 0;
		// Each face quad joins an outer edge to the matching inner edge, so the four quads of a
		// face leave a hole. Front faces sit at -z facing -Z, and back faces sit at +z facing +Z.
		for (int side = 0; side < 4; side++) {
			int nextSide = (side + 1) & 3;
			int[] frontTint = {0x639894, 0x487576, 0x517d7c, 0x558684};
			int[] backTint = {0x3f6568, 0x325456, 0x3a6266, 0x3d6568};
			for (int front = 0; front < 2; front++) {
				float faceZ = front == 0 ? -z : z;
				int tint = front == 0 ? frontTint[side] : backTint[side];
				out[written++] = vertex(outer[side], faceZ, 0, 0, front == 0 ? -1 : 1, tint);
				out[written++] = vertex(outer[nextSide], faceZ, 0, 0, front == 0 ? -1 : 1, tint);
				out[written++] = vertex(inner[nextSide], faceZ, 0, 0, front == 0 ? -1 : 1, tint);
				out[written++] = vertex(inner[side], faceZ, 0, 0, front == 0 ? -1 : 1, tint);
			}
		}
		int[] outwardX = {0, 1, 0, -1};
		int[] outwardY = {-1, 0, 1, 0};
		// Walls join the two faces; outer walls face outward and inner walls are flipped to face
		// into the hole, with side 0 as the bottom edge.
		for (int side = 0; side < 4; side++) {
			int nextSide = (side + 1) & 3;
			for (int ring = 0; ring < 2; ring++) {
				float[][] source = ring == 0 ? outer : inner;
				int direction = ring == 0 ? 1 : -1;
				int tint = ring == 0 ? SkinFx.LINK : 0x27474c;
				float nx = outwardX[side] * direction;
				float ny = outwardY[side] * direction;
				out[written++] = vertex(source[side], -z, nx, ny, 0, tint);
				out[written++] = vertex(source[nextSide], -z, nx, ny, 0, tint);
				out[written++] = vertex(source[nextSide], z, nx, ny, 0, tint);
				out[written++] = vertex(source[side], z, nx, ny, 0, tint);
			}
		}
		return out;
	}

	private static float[] vertex(float[] profile, float z, float nx, float ny, float nz, int rgb) {
		return new float[] {profile[0], profile[1], z, nx, ny, nz,
				rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff};
	}

	private static void drawLink(Matrix4f pose, Matrix3f normals,
			VertexConsumer consumer, boolean withEdges) {
		// Each vertex is transformed on the CPU by the column-major pose and the 3×3 normal
		// matrix; limit 32 draws only the faces, and 64 adds the walls.
		for (int index = 0, limit = withEdges ? 64 : 32; index < limit; index++) {
			float[] vertex = MESH[index];
			float x = vertex[0], y = vertex[1], z = vertex[2];
			float normalX = vertex[3], normalY = vertex[4], normalZ = vertex[5];
			emit(consumer,
					pose.m00() * x + pose.m10() * y + pose.m20() * z + pose.m30(),
					pose.m01() * x + pose.m11() * y + pose.m21() * z + pose.m31(),
					pose.m02() * x + pose.m12() * y + pose.m22() * z + pose.m32(),
					vertex[6], vertex[7], vertex[8],
					normals.m00() * normalX + normals.m10() * normalY + normals.m20() * normalZ,
					normals.m01() * normalX + normals.m11() * normalY + normals.m21() * normalZ,
					normals.m02() * normalX + normals.m12() * normalY + normals.m22() * normalZ);
		}
	}

	private static void emit(VertexConsumer consumer,
			float x, float y, float z, float r, float g, float b, float nx, float ny, float nz) {
		// Opaque colour with a fixed UV and packed light 0x00f000f0, the highest block and sky
		// light, so links ignore world lighting.
		consumer.m_5954_(x, y, z, r / 255.0f, g / 255.0f, b / 255.0f, 1.0f,
				0.5f, 0.5f, OverlayTexture.f_118083_, 0x00f000f0, nx, ny, nz);
	}
}
