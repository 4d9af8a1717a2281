/*
 * Hooks method_5476 of class_1657 so that its result is passed through Havoctiertagger.appendTier
 * together with the player before callers receive it.
 */
package telrevia.tiertagger.mixin;

import telrevia.tiertagger.Havoctiertagger;

import net.minecraft.class_1657;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class MixinPlayerEntity {
	@Shadow
	public abstract class_2561 method_5477();

	/**
	 * RETURN injects at each return point, after the original text is computed.
	 */
	@Inject(method = "method_5476", at = @At("RETURN"), cancellable = true)
	private void appendTierName(CallbackInfoReturnable<class_2561> cir) {
		// The double cast is needed because the mixin class is not a class_1657 subtype at compile
		// time.
		class_1657 player = (class_1657) (Object) this;
		class_2561 originalName = cir.getReturnValue();
		class_2561 modifiedName = Havoctiertagger.appendTier(player, originalName);
		cir.setReturnValue(modifiedName);
	}
}
