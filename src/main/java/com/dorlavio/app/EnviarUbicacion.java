package com.dorlavio.app;

public class EnviarUbicacion {
}
