/*
 * Adds a resource pack stored in a fixed folder inside the mod's own file to the client resource
 * pack list, marked required and placed at the top. addPackFinder does this during the pack-finder
 * event and ignores other pack types. Any runtime failure is logged and rethrown, so a missing or
 * broken pack stops loading instead of being skipped.
 */
package com.alvemex.client;

import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AlveMexProtectedTextures {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlveMexProtectedTextures.class);
    /**
     * Path resolved inside the mod file with findResource. The folder must hold the pack metadata
     * that is read below.
     */
    private static final String PACK_DIRECTORY = "resourcepacks/alvemex_protected";
    /**
     * The same id is used to read the metadata, to create the pack and in the log message.
     */
    private static final String PACK_ID = "builtin/alvemex_protected_top_v2";

    private AlveMexProtectedTextures() {
    }

    public static void addPackFinder(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) {
            return;
        }
        try {
            Path directory = ModList.get().getModFileById("alvemex")
                    .getFile()
                    .findResource(PACK_DIRECTORY);
            // Creates pack resources from the folder on demand, using whatever id the repository
            // passes in.
            Pack.ResourcesSupplier resources = id -> new PathPackResources(id, directory, true);
            Pack.Info info = Pack.m_246334_(PACK_ID, resources);
            // A null result means the metadata could not be read. That becomes an exception
            // instead of going on without a pack.
            if (info == null) {
                throw new IllegalStateException("Missing or invalid AlveMex protected pack metadata: " + directory);
            }
            // Required pack, fixed at the top of the resource pack list
            Pack pack = Pack.m_245512_(PACK_ID, Component.m_237113_("AlveMex Origins - Texturas Protegidas"), true,
                    resources, info, PackType.CLIENT_RESOURCES, Pack.Position.TOP, true, PackSource.f_10528_);
            if (pack == null) {
                LOGGER.error("AlveMex: required protected resource pack was not loaded from {}", directory);
                throw new IllegalStateException("Missing AlveMex protected textures: " + directory);
            }
            // The source hands the single pack built above to every consumer it is given, so no
            // lookups are repeated later.
            event.addRepositorySource(consumer -> consumer.accept(pack));
            LOGGER.info("AlveMex: protected resource pack registered (required, fixed position, TOP): {}", PACK_ID);
        } catch (RuntimeException exception) {
            LOGGER.error("AlveMex: unable to register protected resource pack", exception);
            throw exception;
        }
    }
}
