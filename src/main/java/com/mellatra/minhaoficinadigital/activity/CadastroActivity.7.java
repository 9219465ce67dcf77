package com.mellatra.minhaoficinadigital.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.minhaoficinadigital.R;
import app.config.ColorItem;
import app.carro.dto.CarroDTO;
import e.f_2;
import java.util.ArrayList;
import java.util.Locale;
import app.model.CarRecord;
import app.format.PromotionConfig;

public class CadastroActivity extends f_2 {
	public TextView selectedServicesText;
	public TextView valorServicosText;
	public TextView produtosText;
	public TextView valorProdutosText;
	public TextView semAvariasText;
	public TextView avariasText;

	public ImageView fotoCarroView;
	public ImageView fotoUmView;
	public ImageView fotoDoisView;
	public ImageView photoView1;
	public ImageView fotoAvaria4View;
	public ImageView fotoAvaria5View;
	public ImageView fotoAvaria6View;

	public byte[] fotoCarroBytes;
	public byte[] fotoAvaria1Bytes;
	public byte[] fotoAvaria2Bytes;
	public byte[] fotoAvaria3Bytes;
	public byte[] fotoAvaria4Bytes;
	public byte[] fotoAvaria5Bytes;
	public byte[] fotoAvaria6Bytes;
	public byte[] fotoAvariaExtraBytes;

	public String caminhoArquivo; // file(image) path
	public Bitmap bitmapFoto;
	public Bitmap fotoAvariaBitmap;
	public String tamanho = "Pequeno";
	public String servicosSelecionados;
	public String produtosSelecionados;

	public String avariasSelecionadas;

	public ArrayAdapter<CharSequence> spinnerAdapter;
	public boolean carroComMudanca;
	public String deviceModel;
	public Locale locale;

	public double valorServicos; // total
	public double valorProdutos;

	public double custoServicos;
	public double custoProdutos;

	public double valorPequeno;
	public double valorIntermediario;
	public double valorGrande;
	public double valorMoto;
	public double valorPickup;

	public double custoPequeno;
	public double custoIntermediario;
	public double custoGrande;
	public double custoMoto;
	public double custoPickup;

	public double valorPequenoDesconto;
	public double valorIntermediarioDesconto;
	public double valorGrandeDesconto;
	public double valorMotoDesconto;
	public double valorPickupDesconto;

	public boolean emPromocao;

	public ArrayList itemList;
	public ColorItem cadastroService;
	public CarRecord carroDto2;

	public CarroDTO carroAgendar;

	public ImageView indicadorFotoDois;
	public ImageView indicadorFotoQuatro;
	public ImageView indicadorFotoTres;
	public ImageView imageIconF;

	public ImageView imageIconG;
	public ImageView imageIconH;

	public String fotoAvariaSlot;

	public boolean opcaoAtiva;


	/**
	 * Results are routed by request code: 111 services, 222 products, 200 main car photo, 401 to
	 * 406 damage photos, 300 cropped image, 333 damage list. Only RESULT_OK updates state, except
	 * a cancelled crop (300).
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {

				servicosSelecionados = data.getStringExtra("servicosSelecionados");

				// All five size prices are read, but only the one named by tamanho is used. If
				// tamanho matches none of the five names, valorServicos and custoServicos keep
				// their previous values.
				valorPequeno = data.getDoubleExtra("valorPequeno", 0.0);
				valorIntermediario = data.getDoubleExtra("valorIntermediario", 0.0);
				valorGrande = data.getDoubleExtra("valorGrande", 0.0);
				valorMoto = data.getDoubleExtra("valorMoto", 0.0);
				valorPickup = data.getDoubleExtra("valorPickup", 0.0);

				custoPequeno = data.getDoubleExtra("custoPequeno", 0.0);
				custoIntermediario = data.getDoubleExtra("custoIntermediario", 0.0);
				custoGrande = data.getDoubleExtra("custoGrande", 0.0);
				custoMoto = data.getDoubleExtra("custoMoto", 0.0);
				custoPickup = data.getDoubleExtra("custoPickup", 0.0);

				valorPequenoDesconto = data.getDoubleExtra("valorPequenoDesconto", 0.0);
				valorIntermediarioDesconto = data.getDoubleExtra("valorIntermediarioDesconto", 0.0);
				valorGrandeDesconto = data.getDoubleExtra("valorGrandeDesconto", 0.0);
				valorMotoDesconto = data.getDoubleExtra("valorMotoDesconto", 0.0);
				valorPickupDesconto = data.getDoubleExtra("valorPickupDesconto", 0.0);

				emPromocao = data.getBooleanExtra("servicoEmPromocao", false);

				// The result intent must carry this extra, because equals is called on it
				// directly. An empty string means nothing was chosen.
				if (servicosSelecionados.equals("")) {
					selectedServicesText.setText("Nenhum serviço selecionado");
				} else {
					selectedServicesText.setText(servicosSelecionados);
				}

				// desconto vale só a partir de certo número de acessos
				if (tamanho.equals("Pequeno")) {
					// A zero base price zeroes both price and cost and skips the promotion check,
					// so no discount is subtracted from zero.
					if (valorPequeno == 0.0) {
						// This literal always uses a comma, whatever the locale field holds.
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.promocaoAtiva && (emPromocao) && carroDto2 != null) {
							// The +1 counts the current visit. With getNumeroAcessos() at 4 and
							// acessosMinimos at 5, 4 + 1 = 5 meets the threshold and the discount
							// applies.
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.acessosMinimos) {
								// The discount lowers only the price. The cost below stays the
								// full custo for the size. For example, 80.0 - 12.5 = 67.5 is
								// stored, and shown as "67,50" under a comma-decimal locale.
								valorServicosText.setText(String.format(locale, "%.2f", (valorPequeno - valorPequenoDesconto)));
								valorServicos =  valorPequeno - valorPequenoDesconto;
								custoServicos = custoPequeno;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorPequeno));
								valorServicos =  valorPequeno;
								custoServicos = custoPequeno;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorPequeno));
							valorServicos =  valorPequeno;
							custoServicos = custoPequeno;
						}
					}
				} else if (tamanho.equals("Intermediario")) {
					if (valorIntermediario == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.promocaoAtiva && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.acessosMinimos) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorIntermediario - valorIntermediarioDesconto)));
								valorServicos =  valorIntermediario - valorIntermediarioDesconto;
								custoServicos = custoIntermediario;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorIntermediario));
								valorServicos =  valorIntermediario;
								custoServicos = custoIntermediario;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorIntermediario));
							valorServicos =  valorIntermediario;
							custoServicos = custoIntermediario;
						}
					}
				} else if (tamanho.equals("Grande")) {
					if (valorGrande == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.promocaoAtiva && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.acessosMinimos) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorGrande - valorGrandeDesconto)));
								valorServicos =  valorGrande - valorGrandeDesconto;
								custoServicos = custoGrande;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorGrande));
								valorServicos =  valorGrande;
								custoServicos = custoGrande;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorGrande));
							valorServicos =  valorGrande;
							custoServicos = custoGrande;
						}
					}
				} else if (tamanho.equals("Pickup")) {
					if (valorPickup == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.promocaoAtiva && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.acessosMinimos) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorPickup - valorPickupDesconto)));
								valorServicos =  valorPickup - valorPickupDesconto;
								custoServicos = custoPickup;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorPickup));
								valorServicos =  valorPickup;
								custoServicos = custoPickup;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorPickup));
							valorServicos =  valorPickup;
							custoServicos = custoPickup;
						}
					}
				} else if (tamanho.equals("Moto")) {
					if (valorMoto == 0.0) {
						valorServicosText.setText("0,00");
						valorServicos = 0.0;
						custoServicos = 0.0;
					} else {
						if (PromotionConfig.promocaoAtiva && (emPromocao) && carroDto2 != null) {
							if ((carroDto2.getNumeroAcessos() + 1) >= PromotionConfig.acessosMinimos) {
								valorServicosText.setText(String.format(locale, "%.2f", (valorMoto - valorMotoDesconto)));
								valorServicos =  valorMoto - valorMotoDesconto;
								custoServicos = custoMoto;
							} else {
								valorServicosText.setText(String.format(locale, "%.2f", valorMoto));
								valorServicos =  valorMoto;
								custoServicos = custoMoto;
							}
						} else {
							valorServicosText.setText(String.format(locale, "%.2f", valorMoto));
							valorServicos =  valorMoto;
							custoServicos = custoMoto;
						}
					}
				}

			}

		} else if (requestCode == 222) {
			if (resultCode == RESULT_OK) {

				produtosSelecionados = data.getStringExtra("produtosSelecionados");

				// valorProdutos keeps the returned value even when the product list is empty. Only
				// the label is forced to 0,00 then.
				valorProdutos = data.getDoubleExtra("valorEmProdutos", 0.0);
				custoProdutos = data.getDoubleExtra("custoEmProdutos", 0.0);


				if (produtosSelecionados.equals("")) {
					produtosText.setText("Nenhum serviço selecionado");
					valorProdutosText.setText("0,00");
				} else {
					produtosText.setText(produtosSelecionados);
					valorProdutosText.setText(String.format(locale, "%.2f", valorProdutos));
				}
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// decodeFile returns null for a file it cannot read. In that case this branch does
				// nothing further.
				bitmapFoto = BitmapFactory.decodeFile(caminhoArquivo);

				if (bitmapFoto != null) {
					// Either side at 2000 px or more triggers scaling, so 4000x3000 and 1500x2000
					// both qualify.
					if (bitmapFoto.getWidth() >= 2000 || bitmapFoto.getHeight() >= 2000) {
						bitmapFoto = scaleBitmap(bitmapFoto);
					}
					// Text recognition runs only for the main car photo, after scaling and before
					// the EXIF rotation.
					runTextRecognition();

					// contains is case-sensitive, so only model names with lowercase "moto" skip
					// the rotation.
					if (!deviceModel.contains("moto")) {
						rotateBitmapByExif(bitmapFoto);
					}

					fotoCarroView.setImageBitmap(bitmapFoto);

					// No fotoAvaria extra is sent here. In the 300 branch, a null slot selects the
					// main car photo.
					try {
						Intent intent = new Intent(CadastroActivity.this, CortarImagemActivity.class);
						intent.putExtra("file", caminhoArquivo);
						startActivityForResult(intent, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			}
		} else if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				try {
					Bundle bundle = data.getExtras();

					// The slot is kept in a field so that the catch block below can reset the
					// matching view.
					fotoAvariaSlot = bundle.getString("fotoAvaria");

					fotoCarroBytes = bundle.getByteArray("fotoCortada");

					// A missing fotoCortada array throws here, and control goes to the catch
					// block.
					Bitmap fotoCortadaBitmap = BitmapFactory.decodeByteArray(fotoCarroBytes, 0, fotoCarroBytes.length);

					if (fotoCortadaBitmap != null) {
						// Every crop overwrites fotoCarroBytes, damage slots included. Slot bytes
						// are stored one index higher: null goes to fotoAvaria1Bytes, "um" to
						// fotoAvaria2Bytes, and so on up to "seis", which goes to
						// fotoAvariaExtraBytes.
						if (fotoAvariaSlot == null) {
							bitmapFoto = fotoCortadaBitmap;
							fotoAvariaBitmap = fotoCortadaBitmap;
							// Only the main photo marks the car as changed.
							carroComMudanca = true;
							fotoCarroView.setImageBitmap(fotoCortadaBitmap);
							fotoAvaria1Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("um")) {
							fotoUmView.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria2Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("dois")) {
							fotoDoisView.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria3Bytes = fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("três")) {
							photoView1.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria4Bytes = fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("quatro")) {
							fotoAvaria4View.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria5Bytes =  fotoCarroBytes;

						} else if (fotoAvariaSlot.equals("cinco")) {
							fotoAvaria5View.setImageBitmap(fotoCortadaBitmap);

							fotoAvaria6Bytes =  fotoCarroBytes;
						} else if (fotoAvariaSlot.equals("seis")) {
							fotoAvaria6View.setImageBitmap(fotoCortadaBitmap);

							fotoAvariaExtraBytes =  fotoCarroBytes;
						}
					}
				} catch (Exception e) {
					// On failure, the slot byte fields keep whatever they held before. Only the
					// shared bitmap and the byte array are cleared.
					bitmapFoto = null;
					fotoCarroBytes = null;

					if (fotoAvariaSlot != null) {
						if (fotoAvariaSlot.equals("um")) {
							fotoUmView.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("dois")) {
							fotoDoisView.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("três")) {
							photoView1.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("quatro")) {
							fotoAvaria4View.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("cinco")) {
							fotoAvaria5View.setImageResource(R.drawable.sem_foto);
						} else if (fotoAvariaSlot.equals("seis")) {
							fotoAvaria6View.setImageResource(R.drawable.sem_foto);
						}
					} else {
						fotoCarroView.setImageResource(R.drawable.sem_foto_fundo_branco);
					}
					Toast.makeText(CadastroActivity.this, "Problema ao tirar foto", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Cancelling the main crop clears the change flag. Cancelling a damage crop leaves
				// the uncropped photo set by the 401 to 406 branch in its view.
				if (fotoAvariaSlot == null) {
					carroComMudanca = false;
					fotoCarroView.setImageResource(R.drawable.sem_foto_fundo_branco);
				} else if (fotoAvariaSlot.equals("um")) {
				} else if (fotoAvariaSlot.equals("dois")) {
				} else if (fotoAvariaSlot.equals("três")) {
				} else if (fotoAvariaSlot.equals("quatro")) {
				} else if (fotoAvariaSlot.equals("cinco")) {
				} else if (fotoAvariaSlot.equals("seis")) {
				}
			}
		} else if (requestCode == 401 || requestCode == 402 || requestCode == 403 || requestCode == 404 || requestCode == 405 || requestCode == 406) {
			// Each code from 401 to 406 is one damage slot, from "um" to "seis". The photo is
			// shown right away and then sent to cropping with its slot name.
			if (resultCode == RESULT_OK) {
				bitmapFoto = BitmapFactory.decodeFile(caminhoArquivo);

				if (bitmapFoto != null) {
					if (bitmapFoto.getWidth() >= 2000 || bitmapFoto.getHeight() >= 2000) {
						bitmapFoto = scaleBitmap(bitmapFoto);
					}

					if (!deviceModel.contains("moto")) {
						rotateBitmapByExif(bitmapFoto);
					}
					String slotAvaria;
					if (requestCode == 401) {
						fotoUmView.setImageBitmap(bitmapFoto);
						// The indicator turns visible before cropping and stays visible even if
						// the crop is cancelled or fails.
						imageIconF.setVisibility(View.VISIBLE);
						slotAvaria = "um";
					} else if (requestCode == 402) {
						fotoDoisView.setImageBitmap(bitmapFoto);
						indicadorFotoDois.setVisibility(View.VISIBLE);
						slotAvaria = "dois";
					} else if (requestCode == 403) {
						photoView1.setImageBitmap(bitmapFoto);
						indicadorFotoTres.setVisibility(View.VISIBLE);
						slotAvaria = "três";
					} else if (requestCode == 404) {
						fotoAvaria4View.setImageBitmap(bitmapFoto);
						indicadorFotoQuatro.setVisibility(View.VISIBLE);
						slotAvaria = "quatro";
					} else if (requestCode == 405) {
						fotoAvaria5View.setImageBitmap(bitmapFoto);
						imageIconG.setVisibility(View.VISIBLE);
						slotAvaria = "cinco";
					} else if (requestCode == 406) {
						fotoAvaria6View.setImageBitmap(bitmapFoto);
						imageIconH.setVisibility(View.VISIBLE);
						slotAvaria = "seis";
					} else {
						slotAvaria = null;
					}
					// inicia cortar imagem auqi

					try {
						Intent intent = new Intent(CadastroActivity.this, CortarImagemActivity.class);
						intent.putExtra("file", caminhoArquivo);
						intent.putExtra("fotoAvaria", slotAvaria);
						startActivityForResult(intent, 300);
					} catch (Exception e) {
						e.printStackTrace();
					}
					//fim cortar imagem
				}
			}
		} else if (requestCode == 333) {
			if (resultCode == RESULT_OK) {
				avariasSelecionadas = data.getStringExtra("avariasSelecionadas");

				// Null and empty are both treated as no damage, and they are normalised to "".
				if (avariasSelecionadas != null && !avariasSelecionadas.isEmpty()) {
					// Se houver avarias, exibe o texto e esconde o aviso
					avariasText.setText(avariasSelecionadas);
					semAvariasText.setVisibility(View.INVISIBLE);
				} else {
					// Se não houver avarias, limpa o texto e mostra o aviso
					avariasSelecionadas = "";
					avariasText.setText("");
					semAvariasText.setText("Sem avaria(s)");
					semAvariasText.setVisibility(View.VISIBLE);
				}
			}
		}
	}


}
