/*
 * Executes one command list per render() call: render() resets the shared state (current viewport,
 * render target, clip stack) and sets the starting GL state, then passes each command to
 * renderCommand, which switches on its type. State commands change GL settings, type 2 selects the
 * viewport whose MVP matrix later draws use, and group commands recurse into their children. Item
 * commands reach drawMesh, which picks static, sprite or indexed drawing by renderable type. Items
 * draw only after a viewport has been selected and while the clip stack is empty. Each draw method
 * binds the material, maps vertex data to shader attribute locations, sets uniforms, draws, and
 * then disables those same locations.
 */
package app.render;

import android.opengl.GLES20;

import engine.GameEngine;

import java.util.Stack;

import javax.microedition.khronos.opengles.GL10;

import material.Material;
import mesh.IndexedMesh;
import mesh.Renderable;
import mesh.SpriteMesh;
import mesh.StaticMesh;
import node.RenderNode;
import node.TintedRenderNode;
import geometry.MeshPart;
import renderqueue.CommandList;
import scene.RenderCommand;
import command.ButtonGroup;
import command.CardTable;
import command.RenderItemCommand;
import command.StateCommand;
import shader.MenuStage;
import vertex.VertexAttribute;
import layout.VertexElement;
import assets.MaterialSpec;
import texture.TextureInfo;
import view.GameViewport;
import state.StateParams;
import renderer.BaseRenderer;
import mesh.MeshDrawer;

/**
 * 场景渲染器
 * 负责场景渲染相关的内容。
 */
public class SceneRenderer extends BaseRenderer {

	/** 位置属性名。 */
	public final String positionAttrib = "a_Position";
	
	/** 颜色属性名。 */
	public final String colorAttrib = "a_Color";
	
	/** 法线属性名。 */
	public final String normalAttrib = "a_Normal";

	/** MVP矩阵名。 */
	public final String mvpMatrixUniform = "u_MVPMatrix";

	/** 偏移uniform名。 */
	public final String offsetUniform = "u_Offset";

	/** 局部矩阵uniform名。 */
	public final String localMatrixUniform = "u_LocalMatrix";

	/** 纹理偏移uniform名。 */
	public final String tOffsetUniform = "u_TOffset";

	/** 屏幕宽度uniform名。 */
	public final String screenWidthUniform = "u_ScreenW";
	
	/** 屏幕高度uniform名。 */
	public final String screenHeightUniform = "u_ScreenH";

	/** 渐变uniform名。 */
	public final String faderUniform = "f_Fader";
	
	/** 颜色uniform名。*/
	public final String fColorUniform = "v_FColor";
	
	/** 顶点属性编码。 */
	public final String vertexCode = "V";
	
	/** 颜色属性编码。 */
	public final String colorCode  = "C";
	
	/** 法线属性编码。 */
	public final String normalCode = "N";
	
	/** 纹理坐标属性编码。 */
	public final String textureCode = "T";
	
	/** 渐变值。 */
	public static float fadeValue = 1;
	
	/** 当前精灵。 */
	public GameViewport currentSprite = null;
	
	/** 渲染的目标。 */
	public GameEngine renderTarget = null;

	/** 剪裁数据。 */
	public Stack<Boolean> clipStack = null;

	/**
	 * 绘制静态网格信息。
	 * @param gl GL对象
	 * @param node 渲染节点
	 */
	private void drawStaticMesh(GL10 gl, RenderNode node) {
		// Uses the renderTarget field, which is set only while render() runs; the caller has
		// already checked that currentSprite is non-null.
		MeshDrawer meshDrawer = renderTarget.getMeshDrawer();
		StaticMesh staticMesh = (StaticMesh) node.getRenderable();

		MenuStage stage = node.getMaterial().stage;		
		renderTarget.getMaterialBinder().bind(node.getMaterial());

		// One-based count of texture attributes seen so far: the first "T" attribute maps to
		// textureAttribNames[0], the second to [1], and so on. The name table has four entries, so
		// a mesh can carry at most four texture attributes.
		int texIndex = 1;
		
		// 按属性编码查找着色器中对应的顶点属性位置，并绑定网格的顶点属性。
		for (int i = 0; i < staticMesh.getAttributeCount(); ++i) {
			VertexAttribute attribute = staticMesh.getAttribute(i);			
			int parameter = -1;
			// Codes are compared ignoring case, so "v" matches as well. An unrecognised code
			// leaves parameter at -1, and setAttribute below is still called with it.
			if (attribute.getCode().equalsIgnoreCase(vertexCode)) {
				parameter = stage.getAttribLocation(positionAttrib);
			}
			else if (attribute.getCode().equalsIgnoreCase(colorCode)) {
				parameter = stage.getAttribLocation(colorAttrib);
			}
			else if (attribute.getCode().equalsIgnoreCase(textureCode)) {
				parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
				++texIndex;
			}
			else if (attribute.getCode().equalsIgnoreCase(normalCode)) {
				parameter = stage.getAttribLocation(normalAttrib);
			}
			meshDrawer.setAttribute(attribute, parameter);
		}

		// Sampler uniforms are set after the material binder has run for this material.
		bindTextureSlots(node.getMaterial());

		stage.setUniformMatrix(mvpMatrixUniform, currentSprite.mvpMatrix);
		stage.setUniform3f(offsetUniform, node.getRenderable().offset);
		meshDrawer.drawMesh(staticMesh);

		// 禁用顶点属性。
		texIndex = 1;
		// A second pass recomputes the same locations in the same order, with texIndex reset so
		// texture attributes resolve to the same names. Only locations that were found (not -1)
		// are disabled.
		for (int i = 0; i < staticMesh.getAttributeCount(); ++i) {
			VertexAttribute attribute = staticMesh.getAttribute(i);			
			int parameter = -1;
			if (attribute.getCode().equalsIgnoreCase(vertexCode)) {
				parameter = stage.getAttribLocation(positionAttrib);
			}
			else if (attribute.getCode().equalsIgnoreCase(colorCode)) {
				parameter = stage.getAttribLocation(colorAttrib);
			}
			else if (attribute.getCode().equalsIgnoreCase(textureCode)) {
				parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
				++texIndex;
			}
			else if (attribute.getCode().equalsIgnoreCase(normalCode)) {
				parameter = stage.getAttribLocation(normalAttrib);
			}
			if (parameter != -1) {
				meshDrawer.disableAttribute(parameter);
			}
		}
	}

	/**
	 * 绘制索引网格信息。
	 * @param gl GL对象
	 * @param node 渲染节点
	 */
	private void drawIndexedMesh(GL10 gl, RenderNode node) {

		int texIndex = 1;

		MeshDrawer meshDrawer = renderTarget.getMeshDrawer();
		IndexedMesh indexedMesh = (IndexedMesh) node.getRenderable();

		// The vertex data and the index data are both taken from the same buffer object.
		meshDrawer.bindVertexBuffer(indexedMesh.getBuffer());
		meshDrawer.bindIndexBuffer(indexedMesh.getBuffer());

		// Each part can use a different material, chosen by materialIndex from the node's material
		// set. Attributes and uniforms are therefore set up again for every part, against that
		// part's shader stage.
		for (int index = 0; index < indexedMesh.getPartCount(); ++index) {
			MeshPart meshPart = indexedMesh.getPart(index);
			Material meshPartMat = node.getMaterialSet().materials.get(meshPart.materialIndex);

			MenuStage stage = meshPartMat.stage;
			renderTarget.getMaterialBinder().bind(meshPartMat);
			
			// 设置顶点属性。
			texIndex = 1;
			for (int i = 0; i < indexedMesh.getBuffer().getFormat().getElementCount(); ++i) {
				VertexElement element = indexedMesh.getBuffer().getFormat().getElement(i);
				int parameter = -1;
				// Usage values map by these branches to attributes: 1 is position, 8 is colour, 4
				// is a texture coordinate, and 2 is a normal. Any other usage is ignored.
				if (element.usage == 1) {
					parameter = stage.getAttribLocation(positionAttrib);
				}
				else if (element.usage == 8) {
					parameter = stage.getAttribLocation(colorAttrib);
				}
				else if (element.usage == 4) {
					parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
					++texIndex;
				}
				else if (element.usage == 2) {
					parameter = stage.getAttribLocation(normalAttrib);
				}
				if (parameter != -1) {
					// All elements share the format's single stride, so they are read from one
					// interleaved vertex layout.
					meshDrawer.setVertexPointer(element, parameter, indexedMesh.getBuffer().getFormat().getStride());;
				}
			}
			
			// 绑定纹理，设置MVP和偏移。
			bindTextureSlots(meshPartMat);
			// Every part of a node gets the same MVP matrix and offset; only the material differs
			// between parts.
			stage.setUniformMatrix(mvpMatrixUniform, currentSprite.mvpMatrix);
			stage.setUniform3f(offsetUniform, node.getRenderable().offset);
			
			// 绘制索引网格。
			for (int j = 0; j < meshPart.indexRanges.size(); ++j)
				meshDrawer.drawElements(meshPart.indexRanges.get(j));
								
			// Attributes are disabled before the next part binds its own material, so locations
			// from one stage are not left enabled for the next.
			texIndex = 1;
			for (int i = 0; i < indexedMesh.getBuffer().getFormat().getElementCount(); ++i) {
				VertexElement element = indexedMesh.getBuffer().getFormat().getElement(i);
				int parameter = -1;
				if (element.usage == 1) {
					parameter = stage.getAttribLocation(positionAttrib);
				}
				else if (element.usage == 8) {
					parameter = stage.getAttribLocation(colorAttrib);
				}
				else if (element.usage == 4) {
					parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
					++texIndex;
				}
				else if (element.usage == 2) {
					parameter = stage.getAttribLocation(normalAttrib);
				}
				if (parameter != -1) {
					meshDrawer.disableAttribute(parameter);
				}
			}
		}
		
		// The buffers are unbound once, after every part has been drawn.
		meshDrawer.unbindBuffers();
	}

	/**
	 * 绘制网格信息。
	 * @param gl GL对象
	 * @param node 渲染节点
	 */
	private void drawMesh(GL10 gl, RenderNode node) {
		// Type 1 is a static mesh, 2 a sprite and 3 an indexed mesh. Any other type draws nothing.
		Renderable renderable = node.getRenderable(); 
		if (renderable.getType() == 1) {
			drawStaticMesh(gl, node);
		}
		else if (renderable.getType() == 2) {
			drawSprite(gl, node);
		}
		else if (renderable.getType() == 3) {
			drawIndexedMesh(gl, node);
		}
	}

	/**
	 * 绘制精灵。
	 * @param gl GL对象
	 * @param renderNode 渲染节点
	 */
	private void drawSprite(GL10 gl, RenderNode renderNode) {	
		MeshDrawer meshDrawer = renderTarget.getMeshDrawer();
		SpriteMesh spriteMesh = (SpriteMesh) renderNode.getRenderable();

		MenuStage stage = renderNode.getMaterial().stage;	
		renderTarget.getMaterialBinder().bind(renderNode.getMaterial());

		// A sprite binds only a vertex buffer and is drawn whole through drawBuffer, without index
		// ranges.
		meshDrawer.bindVertexBuffer(spriteMesh.getBuffer());
		
		int texIndex = 1;

		for (int index = 0; index < spriteMesh.getBuffer().getFormat().getElementCount(); ++index) {
			VertexElement element = spriteMesh.getBuffer().getFormat().getElement(index);
			int parameter = -1;
			if (element.usage == 1) {
				parameter = stage.getAttribLocation(positionAttrib);
			}
			else if (element.usage == 8) {
				parameter = stage.getAttribLocation(colorAttrib);
			}
			else if (element.usage == 4) {
				parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
				++texIndex;
			}
			else if (element.usage == 2) {
				parameter = stage.getAttribLocation(normalAttrib);
			}
			
			if (parameter != -1) {
				meshDrawer.setVertexPointer(element, parameter, spriteMesh.getBuffer().getFormat().getStride());;
			}
			
		}

		bindTextureSlots(renderNode.getMaterial());

		stage.setUniformMatrix(mvpMatrixUniform, currentSprite.mvpMatrix);
		stage.setUniform3f(offsetUniform, renderNode.getRenderable().offset);
		// Beyond the MVP matrix and offset, sprites also receive a texture offset, a local matrix
		// and the static fadeValue, which every SceneRenderer instance shares.
		stage.setUniform2f(tOffsetUniform, renderNode.getRenderable().textureOffset);
		stage.setUniformMatrix(localMatrixUniform, renderNode.getRenderable().localMatrix);
		stage.setUniform1f(faderUniform, fadeValue);
	
		// The tint uniform is set only for tinted nodes. It is not reset here for other nodes.
		if (renderNode instanceof TintedRenderNode) {
			TintedRenderNode tNode = (TintedRenderNode)renderNode;
			// The tint's x, y and z are copied into a new three-float array on every draw.
			stage.setUniform3f(fColorUniform, new float[] {tNode.getTint().x, tNode.getTint().y, tNode.getTint().z});
		}
	
		meshDrawer.drawBuffer(spriteMesh.getBuffer());

		texIndex = 1;
		for (int i = 0; i < spriteMesh.getBuffer().getFormat().getElementCount(); ++i) {
			VertexElement element = spriteMesh.getBuffer().getFormat().getElement(i);
			int parameter = -1;
			if (element.usage == 1) {
				parameter = stage.getAttribLocation(positionAttrib);
			}
			else if (element.usage == 8) {
				parameter = stage.getAttribLocation(colorAttrib);
			}
			else if (element.usage == 4) {
				parameter = stage.getAttribLocation(textureAttribNames[texIndex - 1]);
				++texIndex;
			}
			else if (element.usage == 2) {
				parameter = stage.getAttribLocation(normalAttrib);
			}
			if (parameter != -1) {
				meshDrawer.disableAttribute(parameter);
			}
		}

	}

	/** 纹理属性名列表。 */
	public final String[] textureAttribNames = {"a_Texture", "a_Texture2", "a_Texture3", "a_Texture4"};
	
	/** 纹理采样器名列表。*/
	public final String[] textureSamplerNames = {"s_Texture", "s_Texture2", "s_Texture3", "s_Texture4"};

	/**
	 * 设置材质的纹理采样器。
	 * @param material 材质
	 */
	private void bindTextureSlots(Material material) {
		// A null material, or one with no spec or no layers, sets no sampler uniforms.
		if (material != null) {
			TextureInfo texInfo = material.spec;
			
			if (texInfo != null && texInfo.layers != null) {

				for (int index = 0; index < material.spec.layers.size(); ++index) {
					MaterialSpec spec = material.spec.layers.get(index);
					MenuStage stage = material.stage;
					// The sampler name is chosen by the layer's unit and set to that same unit
					// number, so unit 1 points "s_Texture2" at texture unit 1. Units must lie in
					// the range 0–3 to index the name table.
					stage.setUniform1i(textureSamplerNames[spec.unit], spec.unit);
				}
			}
		}
	}

	@Override
	public boolean render(GL10 gl, GameEngine renderTarget,
						CommandList commandList) {
		// Clearing currentSprite means item commands that come before any type-2 command draw
		// nothing.
		currentSprite = null;
		this.renderTarget = renderTarget;

		// The stack is created lazily. Clearing it stops a clip mark left over from an earlier
		// list from blocking drawing in this one.
		if (clipStack == null) {
			clipStack = new Stack<Boolean>();
		}
		
		clipStack.clear();

		// 设置渲染所需的初始状态。
		GLES20.glDisable(GLES20.GL_CULL_FACE);
		// Starting state for every list: culling off, depth test and depth writes on, and standard
		// alpha blending. State commands may change any of these.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(true);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_BLEND);
		
		// 依次执行命令列表中的每个命令。
		for (int index = 0; index < commandList.getCount(); ++index) {
			renderCommand(gl, renderTarget, commandList.getCommand(index));
		}

		// Both fields are cleared afterwards, so draw methods called outside render() have no
		// viewport and no engine.
		currentSprite = null;
		this.renderTarget = null;

		return true;
	}

	public void renderCommand(GL10 gl, GameEngine renderTarget,
								RenderCommand command) {
		// A disabled command is skipped entirely; for a group, that includes all of its children.
		if (command.isEnabled()) {
			switch (command.getType()) {
			/*
			 * 渲染配置命令。
			 */
			case 0:
				{
					StateCommand sCmd = (StateCommand) command;
					StateParams params = sCmd.getParams();
					switch (params.type) {

					/* 清理背景。 */
					case 0:
						{
							// Clears both colour and depth, using the x, y, z and w parameters as
							// RGBA.
							GLES20.glClearColor(params.x, params.y, params.z, params.w);
							GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
							break;
						}

					/* 深度检测。 */
					case 1:
						if (params.flag == 1) {
							GLES20.glEnable(GLES20.GL_DEPTH_TEST);
						}
						else {
							GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						}
						break;

					/* 剪裁。 */
					case 2:
						if (params.flag == 1) {
							GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
							// The raw parameters are used as they are: x and y are the lower-left
							// corner in pixels, z and w the width and height.
							GLES20.glScissor((int)params.x, (int)params.y, (int)params.z, (int)params.w);
						}
						else {
							GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
						}
						break;
					
					/* 视口设置。 */
					case 3:
						if (params.flag == 1) {
							GLES20.glViewport((int)params.x, (int)params.y, (int)params.z, (int)params.w);
						}
						else
						{
							// With the flag off, the viewport goes back to the full screen size
							// reported by the render target.
							GLES20.glViewport(0, 0, this.renderTarget.screenWidth(), this.renderTarget.screenHeight());
						}
						break;

					/* 剪裁设置。 */
					case 4:
						// Clip settings are ignored while no viewport is selected.
						if (currentSprite != null) {
							if (params.flag == 1) {
								float screenHeight = renderTarget.screenHeight();
								float screenWidth = renderTarget.screenWidth();

								GameViewport sprite = currentSprite;
								float scaleHeight = sprite.height;
								float scaleWidth = sprite.width;

								// These ratios convert viewport units to screen pixels. For
								// example, a 200×100 viewport on a 400×200 screen gives 0.5 on
								// both axes.
								float scaleRatioX = scaleWidth / screenWidth;
								float scaleRatioY = scaleHeight / screenHeight;

								float spriteX = sprite.position.x;
								float spriteY = sprite.position.y;

								float spriteW2 = scaleWidth / 2.0f;
								float spriteH2 = scaleHeight / 2.0f;

								float right = spriteX + spriteW2;
								float left = spriteX - spriteW2;
								float top = spriteY + spriteH2;	
								float bottom = spriteY - spriteH2;

								float clipRectL = params.x;
								float clipRectB = params.y;
								float clipRectR = params.x + params.z;
								float clipRectT = params.y + params.w;

								// 剪裁区域在可视范围之外时，不渲染后续图元。
								if (clipRectL > right || clipRectR < left ||
									clipRectT < bottom || clipRectB > top) {
									// A clip rectangle entirely outside the viewport pushes a mark
									// that blocks item commands until a later clip command pops
									// it. The break leaves only the inner switch.
									clipStack.push(true);
									break;
								}

								// The rectangle is intersected with the viewport and made relative
								// to its lower-left corner, then scaled. Example: a viewport
								// centred at (100,50) of size 200×100 on a 400×200 screen, with
								// clip x=50, y=20, z=100, w=200, gives L=50, R=150, B=20, T=100.
								// Dividing by 0.5 gives a scissor of (100,40,200,160).
								float realClipL = Math.max(clipRectL, left) - left;
								float realClipR = Math.min(clipRectR, right) - left;
								float realClipB = Math.max(clipRectB, bottom) - bottom;
								float realClipT = Math.min(clipRectT, top) - bottom;

								realClipL = realClipL / scaleRatioX;
								realClipR = realClipR / scaleRatioX;
								realClipB = realClipB / scaleRatioY;
								realClipT = realClipT / scaleRatioY;

								// A single pop, so one clip command clears at most one earlier
								// outside mark.
								if (!clipStack.empty()) {
									clipStack.pop();
								}
								GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
								GLES20.glScissor((int) realClipL, (int) realClipB, (int)(realClipR - realClipL), (int)(realClipT - realClipB));
							}
							else {
								if (!clipStack.empty()) {
									clipStack.pop();
								}
								// Turning clipping off also pops one outside mark, which lets
								// items draw again.
								GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
							}
						}
						break;
					/* 深度掩码。 */
					case 5:
						// Turns depth-buffer writes on or off; depth testing is left unchanged.
						if (params.flag == 1) {
							GLES20.glDepthMask(true);
						}
						else {
							GLES20.glDepthMask(false);
						}
						break;

					default:
						break;
					}
					
					break;
				}


			/*
			 * 渲染项命令。
			 */
			case 1:
				{
					// Items are drawn only when a viewport is selected and no outside-clip mark is
					// pending.
					if (currentSprite != null && clipStack.empty()) {
						RenderItemCommand rCmd = (RenderItemCommand) command;
						RenderNode node = rCmd.getNode();
						// Nodes that are not visible are skipped without any GL calls.
						if (node.isVisible()) {
							drawMesh(gl, node);
						}
					}
					
					break;
				}

			/*
			 * 设置当前精灵命令。
			 */
			case 2:
				{
					CardTable card = (CardTable)command;
					// The viewport is updated once when it is selected, before any item uses its
					// mvpMatrix.
					currentSprite = card.getCamera();
					currentSprite.update();

					break;
				}

			/*
			 * 渲染组命令。
			 */
			case 3:
				{
					ButtonGroup bg = (ButtonGroup)command;
					if (command.isEnabled()) {
						for (int childIndex = 0; childIndex < bg.size(); ++childIndex) {
							// Children are handled recursively, depth first. Viewport and clip
							// changes made inside a group stay in effect after the group ends.
							renderCommand(gl, renderTarget, bg.getItem(childIndex));
						}
					}
					
					break;
				}

			// 其他命令类型不处理。
			default:
				{	
					// Unknown command types are ignored.
					break;
				}
			}

		}
	}

}
