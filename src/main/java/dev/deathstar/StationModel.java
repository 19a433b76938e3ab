/*
 * Builds the station as a flat list of rotated boxes, each with a block name and a glow flag.
 * create() covers a radius-36 sphere, whose y axis is the pole, with a latitude–longitude grid of
 * hull plates. It sinks a two-band equatorial trench and leaves a hole on the +z side, which it
 * fills with a backplate, a paraboloid dish, rims and emitters. It then adds towers at both poles.
 * A fixed Random seed, drawn in the same loop order each time, makes every call return the same
 * parts.
 */
package dev.deathstar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Deterministic armored-shell, dish, trench and polar-tower model data. */
public final class StationModel {
    /**
     * One box: center, full edge lengths along its own local axes, orientation, block name as a
     * bare string, and whether it glows.
     */
    public record Part(Vector3f center, Vector3f size, Quaternionf rotation, String block, boolean luminous) {}
    private StationModel() {}

    public static List<Part> create() {
        List<Part> parts = new ArrayList<>();
        // Plate picks and raised-plate thicknesses draw from this in loop order, so adding or
        // moving a draw changes every later part.
        Random random = new Random(3735902127L);
        String[] plates = {"polished_deepslate", "polished_deepslate", "deepslate_bricks", "deepslate_tiles", "polished_deepslate"};
        int rings = 24;
        float dt = (float) Math.PI / rings;
        for (int ring = 0; ring < rings; ring++) {
            // Band centers sit half a step off each pole, so theta never reaches ±pi/2.
            float theta = -((float) Math.PI / 2) + (ring + .5f) * dt;
            // Columns shrink with the parallel's circumference: equator bands get 64, while ring 0
            // (cos ≈ 0.065, 64·0.065 ≈ 4) is raised to the floor of 8.
            int count = Math.max(8, Math.round(64 * (float) Math.cos(theta)));
            for (int column = 0; column < count; column++) {
                float phi = (float) (column * Math.PI * 2 / count);
                // Unit outward normal, with y = sin theta as the polar axis and phi measured from
                // +z toward +x.
                Vector3f normal = new Vector3f((float) (Math.cos(theta) * Math.sin(phi)), (float) Math.sin(theta),
                        (float) (Math.cos(theta) * Math.cos(phi)));
                Vector3f center = new Vector3f(normal).mul(36f);
                // Leave the opening for the dish.
                if (center.z > 25f && Math.hypot(center.x, center.y) < 18.7d) continue;
                // Only rings 11 and 12 land here (y ≈ ±2.35 at radius 36; ring 10 is at about -7),
                // so the trench is two bands sunk to radius 34.65.
                boolean trench = Math.abs(center.y) < 3f;
                float radius = trench ? 34.65f : 36f;
                // arc is the chord one column spans along the parallel and zArc the chord of one
                // band along the meridian; the 1.04 and 1.035 factors below overlap neighbours so
                // no seams show.
                float arc = (float) (2 * radius * Math.cos(theta) * Math.sin(Math.PI / count));
                float zArc = 2 * radius * (float) Math.sin(dt / 2);
                // Maps local +z onto normal, local x along the parallel and local y along the
                // meridian, so each box's depth is its plate thickness.
                Quaternionf rotation = new Quaternionf().rotationYXZ(phi, -theta, 0);
                add(parts, new Vector3f(normal).mul(radius), arc * 1.04f, zArc * 1.035f, .95f, rotation,
                        trench ? "black_concrete" : plates[random.nextInt(plates.length)], false);
                // ring*3 has the same parity as ring, so this is a checkerboard of raised plates
                // with random thickness from 0.32 to 0.50.
                if (!trench && (column + ring * 3) % 2 == 0) {
                    add(parts, new Vector3f(normal).mul(36.59f), arc * .88f, zArc * .86f,
                            .32f + random.nextFloat() * .18f, rotation,
                            (ring / 3 + column / 4) % 4 == 0 ? "deepslate_tiles" : "polished_deepslate", false);
                }
                // Every other trench column gets a glowing strip just above the sunk floor.
                if (trench && column % 2 == 0) {
                    add(parts, new Vector3f(normal).mul(35.24f), .48f, .3f, .15f, rotation,
                            "lime_concrete", true);
                }
                // Matching column and ring modulo 11 gives a diagonal stripe of panels; |y| < 32
                // keeps them off the polar caps.
                if (!trench && column % 11 == ring % 11 && Math.abs(center.y) < 32) {
                    add(parts, new Vector3f(normal).mul(36.87f), arc * .38f, zArc * .6f, .65f,
                            rotation, "polished_blackstone_bricks", false);
                    for (int slot = -1; slot <= 1; slot++) {
                        // Offsets in local y are turned into the plate's frame, so the three slots
                        // stack along the meridian 0.48 apart.
                        Vector3f local = rotation.transform(new Vector3f(0, slot * .48f, 0));
                        add(parts, new Vector3f(normal).mul(37.23f).add(local), arc * .28f,
                                .12f, .1f, rotation, "black_concrete", false);
                    }
                    Vector3f light = rotation.transform(new Vector3f(arc * .23f, -.6f, 0));
                    add(parts, new Vector3f(normal).mul(37f).add(light), .12f, .26f, .1f,
                            rotation, "lime_concrete", true);
                }
            }
        }
        // Six meridian ribs 60 degrees apart; rings 2 to 21 leave out two bands at each pole, and
        // the trench and a slightly wider dish cut are skipped. The 4.72 length matches one band's
        // chord at radius 36 (2·36·sin(pi/48) ≈ 4.71).
        for (int index = 0; index < 6; index++) {
            float phi = (float) (index * Math.PI / 3);
            for (int ring = 2; ring < rings - 2; ring++) {
                float theta = -((float) Math.PI / 2) + (ring + .5f) * dt;
                Quaternionf rotation = new Quaternionf().rotationYXZ(phi, -theta, 0);
                Vector3f center = rotation.transform(new Vector3f(0, 0, 36.92f));
                if (Math.abs(center.y) < 3f || center.z > 25f && Math.hypot(center.x, center.y) < 19d) continue;
                add(parts, center, .23f, 4.72f, .09f, rotation, "black_concrete", false);
            }
        }
        // Edges of the trench: 72 segments at radius 36.3 have a chord of about 3.17, so 3.35
        // overlaps them.
        for (float latitude : new float[]{-3, 3}) ring(parts, 36.3f, latitude, 0, 72,
                3.35f, .7f, 1, "polished_deepslate", false, true);
        for (int step = 0; step < 16; step++) {
            // y runs from -15 to 15 in steps of 2, and each strip is the chord of a radius-18
            // circle at that height (y = ±15 gives 2·sqrt(99) ≈ 19.9); the 2.1 height overlaps the
            // 2 spacing.
            float y = -15 + step * 2;
            float half = (float) Math.sqrt(324 - y * y);
            add(parts, new Vector3f(0, y, 23.35f), half * 2, 2.1f, .4f, new Quaternionf(), "black_concrete", false);
        }
        ring(parts, 19.7f, 0, 29.3f, 72, 2.1f, 5.8f, 3.4f, "polished_deepslate", false, false);
        // Seven dish rings from radius 1.2 to 14.7, with about 3.2 segments per unit of radius and
        // a floor of 12 (14.7 gives 47).
        for (int index = 0; index < 7; index++) {
            float radius = 1.2f + index * 2.25f;
            int count = Math.max(12, Math.round(radius * 3.2f));
            for (int slot = 0; slot < count; slot++) {
                float phi = (float) (Math.PI * 2 * slot / count);
                Quaternionf rotation = dishRotation(phi, radius);
                // The 2.34 radial length is stretched by sqrt(1 + slope²), where the slope is
                // 0.066·r, so tiles cover the incline; at r = 14.7 this gives about 3.26.
                add(parts, dishPoint(phi, radius, 0), (float) (2 * radius * Math.sin(Math.PI / count)) * 1.045f,
                        2.34f * (float) Math.sqrt(1 + Math.pow(.066f * radius, 2)), .45f, rotation,
                        index % 3 == 0 ? "deepslate_tiles" : "polished_deepslate", false);
            }
        }
        // Eight radial ribs 45 degrees apart, each made of four strips lifted 0.31 above the dish
        // surface.
        for (int index = 0; index < 8; index++) {
            float phi = (float) (index * Math.PI / 4);
            for (float radius : new float[]{4.5f, 7.1f, 9.7f, 14f}) add(parts, dishPoint(phi, radius, .31f), .22f,
                    2.35f * (float) Math.sqrt(1 + Math.pow(.066f * radius, 2)), .19f, dishRotation(phi, radius),
                    "polished_blackstone", false);
        }
        ring(parts, 17.3f, 0, 32.55f, 64, 1.82f, 2.8f, 1.3f, "polished_deepslate", false, false);
        ring(parts, 16, 0, 32.7f, 64, 1.61f, .2f, .16f, "polished_blackstone", false, false);
        for (int slot = 0; slot < 32; slot++) {
            float phi = (float) (slot * Math.PI / 16);
            add(parts, new Vector3f(17.3f * (float) Math.cos(phi), 17.3f * (float) Math.sin(phi), 33.29f),
                    .42f, 1.3f, .32f, new Quaternionf().rotateZ(phi + (float) Math.PI / 2), "deepslate_bricks", false);
        }
        ring(parts, 3.1f, 0, 25.2f, 24, .88f, .75f, .7f, "polished_blackstone", false, false);
        add(parts, new Vector3f(0, 0, 24.9f), 1.7f, 1.7f, .45f, new Quaternionf(), "lime_concrete", true);
        ring(parts, 1.18f, 0, 24.9f, 16, .49f, .56f, .45f, "lime_concrete", true, false);
        for (int arm = 0; arm < 8; arm++) {
            float phi = (float) (arm * Math.PI / 4);
            Vector3f center = new Vector3f(12 * (float) Math.cos(phi), 12 * (float) Math.sin(phi), 30);
            Quaternionf rotation = new Quaternionf().rotateZ(phi);
            add(parts, center, 1.65f, 1.15f, 1, rotation, "polished_blackstone", false);
            add(parts, new Vector3f(center).add(0, 0, .56f), .8f, .5f, .15f, rotation, "lime_concrete", true);
        }
        // Each pole gets six towers on a hexagon of radius 4.8, 2.8, 3.8 or 4.8 tall by index % 3,
        // plus a central one 7 tall; pole flips every y, so the south set points down.
        for (int pole : new int[]{-1, 1}) for (int index = 0; index < 7; index++) {
            double phi = index * Math.PI / 3;
            float x = index == 6 ? 0 : 4.8f * (float) Math.cos(phi), z = index == 6 ? 0 : 4.8f * (float) Math.sin(phi);
            float height = index == 6 ? 7 : 2.8f + index % 3;
            add(parts, new Vector3f(x, pole * 36.3f, z), 2, 1.8f, 2, new Quaternionf(), "polished_deepslate", false);
            // The mast runs from 37 to 37 + height, and the red beacon sits just past its tip.
            add(parts, new Vector3f(x, pole * (37 + height / 2), z), .6f, height, .6f, new Quaternionf(),
                    "polished_blackstone", false);
            add(parts, new Vector3f(x, pole * (37.15f + height), z), .36f, .35f, .36f, new Quaternionf(),
                    "red_concrete", true);
        }
        // List.copyOf returns an unmodifiable list.
        return List.copyOf(parts);
    }

    /**
     * Point on the paraboloid z = 24 + 0.033·r², with thickness added straight along +z rather
     * than along the surface normal.
     */
    private static Vector3f dishPoint(float phi, float radius, float thickness) {
        return new Vector3f(radius * (float) Math.cos(phi), radius * (float) Math.sin(phi),
                24 + .033f * radius * radius + thickness);
    }

    private static Quaternionf dishRotation(float phi, float radius) {
        // The paraboloid's radial slope is 0.066·r, so this normalized vector tilts from +z toward
        // the dish axis as r grows.
        Vector3f normal = new Vector3f(-.066f * radius * (float) Math.cos(phi), -.066f * radius * (float) Math.sin(phi), 1).normalize();
        Vector3f tangent = new Vector3f(-(float) Math.sin(phi), (float) Math.cos(phi), 0);
        // The columns tangent, normal×tangent and normal are orthonormal, as setFromNormalized
        // needs, because tangent has no z and is perpendicular to normal's radial part; local x
        // follows the ring, local y the slope, and local z the normal.
        return new Quaternionf().setFromNormalized(new Matrix3f(tangent, new Vector3f(normal).cross(tangent), normal));
    }

    /**
     * Horizontal rings lie in the xz plane at height y (z is ignored), face outward and skip the
     * dish opening; the others lie in the xy plane at depth z (y is ignored), with local x along
     * the tangent.
     */
    private static void ring(List<Part> parts, float radius, float y, float z, int count, float sx, float sy, float sz,
                             String block, boolean luminous, boolean horizontal) {
        for (int slot = 0; slot < count; slot++) {
            float phi = (float) (slot * Math.PI * 2 / count);
            Vector3f center = horizontal ? new Vector3f(radius * (float) Math.sin(phi), y, radius * (float) Math.cos(phi))
                    : new Vector3f(radius * (float) Math.cos(phi), radius * (float) Math.sin(phi), z);
            if (horizontal && center.z > 25f && Math.hypot(center.x, center.y) < 18.7d) continue;
            Quaternionf rotation = horizontal ? new Quaternionf().rotateY(phi) : new Quaternionf().rotateZ(phi + (float) Math.PI / 2);
            add(parts, center, sx, sy, sz, rotation, block, luminous);
        }
    }

    private static void add(List<Part> parts, Vector3f center, float sx, float sy, float sz, Quaternionf rotation,
                            String block, boolean luminous) {
        // Callers reuse one rotation for several parts, so copying keeps each Part independent of
        // later changes to those objects.
        parts.add(new Part(new Vector3f(center), new Vector3f(sx, sy, sz), new Quaternionf(rotation), block, luminous));
    }
}
